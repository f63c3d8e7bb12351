// Stand-in for Confluence's API (not Atlassian code): one page found by a search.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Handle;
import com.atlassian.confluence.core.persistence.hibernate.HibernateHandle;
import com.atlassian.confluence.pages.AbstractPage;

public class SearchResult {

    private final AbstractPage page;

    public SearchResult(AbstractPage page) {
        this.page = page;
    }

    public String getSpaceKey() {
        return page.getSpaceKey();
    }

    public Handle getHandle() {
        return new HibernateHandle(page.getId());
    }

    public String getDisplayTitle() {
        return page.getTitle();
    }
}
