// Stand-in for Confluence's API (not Atlassian code): one page found by a search.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;

public class SearchResult {

    private final AbstractPage page;

    public SearchResult(AbstractPage page) {
        this.page = page;
    }

    public String getSpaceKey() {
        return page.getSpaceKey();
    }

    public String getDisplayTitle() {
        return page.getTitle();
    }
}
