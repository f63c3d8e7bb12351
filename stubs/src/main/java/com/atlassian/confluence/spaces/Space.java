// Stand-in for Confluence's API (not Atlassian code): a space with the users and groups granted each permission in it.
package com.atlassian.confluence.spaces;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Space {

    private final long id;
    private final String key;
    private final String name;
    private final Map<String, Set<String>> grants = new HashMap<>();

    public Space(long id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** Grants a permission (VIEW, EDIT, ADMINISTER) to a user or group name. */
    public void grant(String permission, String userOrGroup) {
        grants.computeIfAbsent(permission, p -> new HashSet<>()).add(userOrGroup);
    }

    public Set<String> getGrantees(String permission) {
        return grants.getOrDefault(permission, Set.of());
    }
}
