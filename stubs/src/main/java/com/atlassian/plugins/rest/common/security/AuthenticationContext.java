// Stand-in for Atlassian's REST v1 API (not Atlassian code): the user of the current REST request.
package com.atlassian.plugins.rest.common.security;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.security.Principal;

public class AuthenticationContext {

    /** The current user, or null when anonymous. */
    public Principal getPrincipal() {
        return AuthenticatedUserThreadLocal.get();
    }
}
