// Stand-in for Confluence's API (not Atlassian code): a page of a space, with its parent page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

public class Page extends AbstractPage {

    private final Page parent;

    public Page(long id, Space space, String title, Page parent, String body) {
        super(id, space, title, body);
        this.parent = parent;
    }

    public Page getParent() {
        return parent;
    }
}
