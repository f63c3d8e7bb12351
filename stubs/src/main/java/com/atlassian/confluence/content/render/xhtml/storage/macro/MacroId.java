// Stand-in for Confluence's API (not Atlassian code): the id of a macro in a storage body (ac:macro-id).
package com.atlassian.confluence.content.render.xhtml.storage.macro;

public class MacroId {

    private final String id;

    private MacroId(String id) {
        this.id = id;
    }

    public static MacroId fromString(String id) {
        return new MacroId(id);
    }

    public String getId() {
        return id;
    }
}
