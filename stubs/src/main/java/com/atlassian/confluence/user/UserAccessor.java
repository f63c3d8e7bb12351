// Stand-in for Confluence's API (not Atlassian code): the users, passwords and groups of the site, held in memory.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserAccessor {

    private final Map<String, ConfluenceUser> usersByName = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groupMembers = new ConcurrentHashMap<>();

    public void addUser(ConfluenceUser user, String password) {
        usersByName.put(user.getName(), user);
        passwords.put(user.getName(), password);
    }

    public void addGroup(String groupName) {
        groupMembers.putIfAbsent(groupName, new LinkedHashSet<>());
    }

    public void addMembership(String groupName, String userName) {
        addGroup(groupName);
        groupMembers.get(groupName).add(userName);
    }

    /** The user whose name and password match, or null. */
    public ConfluenceUser authenticate(String name, String password) {
        ConfluenceUser user = usersByName.get(name);
        // Confluence's authenticate returns a boolean, but this stub returns the matching user or
        // null instead.
        return user != null && password != null && password.equals(passwords.get(name)) ? user : null;
    }

    public ConfluenceUser getUserByName(String name) {
        return usersByName.get(name);
    }

    public ConfluenceUser getExistingUserByKey(UserKey key) {
        for (ConfluenceUser user : usersByName.values()) {
            if (user.getKey().equals(key)) {
                return user;
            }
        }
        return null;
    }

    public Group getGroup(String name) {
        return groupMembers.containsKey(name) ? new Group(name) : null;
    }

    public List<String> getMemberNamesAsList(Group group) {
        return new ArrayList<>(groupMembers.getOrDefault(group.getName(), Set.of()));
    }

    public boolean hasMembership(String groupName, String userName) {
        return groupMembers.getOrDefault(groupName, Set.of()).contains(userName);
    }
}
