// Stand-in for Confluence's API (not Atlassian code): a piece of content found by a search.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;

public class Content {

    private final ContentId id;

    public Content(ContentId id) {
        this.id = id;
    }

    public ContentId getId() {
        return id;
    }
}
