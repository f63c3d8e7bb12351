// Stand-in for Confluence's API (not Atlassian code): answers whether a user holds a permission in a space, by the rules of PermissionManager.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;

public class SpacePermissionManager {

    private final SpaceManager spaceManager;
    private final PermissionManager permissionManager;

    public SpacePermissionManager(SpaceManager spaceManager, PermissionManager permissionManager) {
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;
    }

    /** False for an unknown space. */
    public boolean hasPermission(Permission permission, String spaceKey, ConfluenceUser user) {
        Space space = spaceManager.getSpace(spaceKey);
        return space != null && permissionManager.hasPermission(user, permission, space);
    }
}
