// Stand-in for Confluence's API (not Atlassian code): the id of a piece of content.
package com.atlassian.confluence.api.model.content.id;

public final class ContentId {

    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
