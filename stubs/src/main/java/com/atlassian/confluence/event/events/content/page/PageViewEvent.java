// Stand-in for Confluence's API (not Atlassian code): a page was viewed.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageViewEvent {

    private final Page page;

    public PageViewEvent(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
