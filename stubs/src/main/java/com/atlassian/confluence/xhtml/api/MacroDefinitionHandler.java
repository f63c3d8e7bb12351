// Stand-in for Confluence's API (not Atlassian code): called for each macro of a storage body.
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionHandler {
    void handle(MacroDefinition macroDefinition);
}
