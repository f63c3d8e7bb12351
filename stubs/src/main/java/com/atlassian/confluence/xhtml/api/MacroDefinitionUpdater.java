// Stand-in for Confluence's API (not Atlassian code): changes each macro of a storage body.
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {
    MacroDefinition update(MacroDefinition macroDefinition);
}
