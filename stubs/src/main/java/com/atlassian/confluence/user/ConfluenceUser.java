// Stand-in for Confluence's API (not Atlassian code): a user of the site.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;

import java.security.Principal;

/**
 * A class here; in Confluence, ConfluenceUser is an interface.
 */
public class ConfluenceUser implements Principal {

    private final String name;
    private final UserKey key;
    private final String fullName;
    private final String email;

    public ConfluenceUser(String name, String key, String fullName, String email) {
        this.name = name;
        this.key = new UserKey(key);
        this.fullName = fullName;
        this.email = email;
    }

    @Override
    public String getName() {
        return name;
    }

    public UserKey getKey() {
        return key;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }
}
