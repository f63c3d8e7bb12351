// Stand-in for Confluence's API (not Atlassian code): looks for the pages that use a macro.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class MacroUsageQuery implements SearchQuery {

    private final String macroName;

    public MacroUsageQuery(String macroName) {
        this.macroName = macroName;
    }

    public String getMacroName() {
        return macroName;
    }
}
