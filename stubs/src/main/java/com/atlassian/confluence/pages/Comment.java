// Stand-in for Confluence's API (not Atlassian code): a comment on a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Comment extends ContentEntityObject {

    public Comment(long id, String body) {
        super(id, null, body);
    }
}
