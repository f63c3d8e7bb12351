// Stand-in for Confluence's API (not Atlassian code): the handle of stored content, by its id.
package com.atlassian.confluence.core.persistence.hibernate;

import com.atlassian.bonnie.Handle;

public class HibernateHandle implements Handle {

    private final long id;

    public HibernateHandle(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
