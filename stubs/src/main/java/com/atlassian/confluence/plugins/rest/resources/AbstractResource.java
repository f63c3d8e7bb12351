// Stand-in for Confluence's REST API (not Atlassian code): the base of older REST resources, with the caller's authentication context.
package com.atlassian.confluence.plugins.rest.resources;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AuthenticationContext;

public abstract class AbstractResource {

    protected final AuthenticationContext authContext = new AuthenticationContext();

    protected AbstractResource(UserAccessor userAccessor, SpacePermissionManager spacePermissionManager) {
    }

    /** In Confluence this prepares the request's context; the stand-in host has done that already. */
    protected void createRequestContext() {
    }
}
