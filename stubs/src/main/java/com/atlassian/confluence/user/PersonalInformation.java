// Stand-in for Confluence's API (not Atlassian code): the content object of a user, which carries the user's content properties.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;

public class PersonalInformation extends ContentEntityObject {

    PersonalInformation(long id, ConfluenceUser user) {
        super(id, user.getName(), "");
    }
}
