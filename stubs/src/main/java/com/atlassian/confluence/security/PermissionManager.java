// Stand-in for Confluence's API (not Atlassian code): members of confluence-administrators may do everything; otherwise the space of the target grants the permission to the user or one of its groups.
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

public class PermissionManager {

    public static final String ADMINISTRATORS = "confluence-administrators";

    private final UserAccessor userAccessor;

    public PermissionManager(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public boolean isConfluenceAdministrator(ConfluenceUser user) {
        return user != null && userAccessor.hasMembership(ADMINISTRATORS, user.getName());
    }

    /** The target is a Space or a page. */
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        if (user == null || target == null) {
            return false;
        }
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        Space space = target instanceof AbstractPage ? ((AbstractPage) target).getSpace() : (Space) target;
        for (String grantee : space.getGrantees(permission.getName())) {
            if (grantee.equals(user.getName()) || userAccessor.hasMembership(grantee, user.getName())) {
                return true;
            }
        }
        return false;
    }
}
