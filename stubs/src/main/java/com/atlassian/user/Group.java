// Stand-in for Confluence's API (not Atlassian code): a group of users.
package com.atlassian.user;

public class Group {

    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
