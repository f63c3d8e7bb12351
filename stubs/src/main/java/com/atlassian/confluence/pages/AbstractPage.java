// Stand-in for Confluence's API (not Atlassian code): content that lives in a space (a page).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

public abstract class AbstractPage extends ContentEntityObject {

    private final Space space;

    protected AbstractPage(long id, Space space, String title, String body) {
        super(id, title, body);
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }

    public String getSpaceKey() {
        return space.getKey();
    }
}
