/*
 * Builds a Context for the calling user, either from Confluence's thread-local authenticated user
 * or by looking up the REST principal's name. The checks consult Confluence's permission managers,
 * and each returns the same Context, so calls chain. A chain stops at the first check that fails,
 * with that check's message.
 */
package de.prilavik.confluence.enterprisecore.security;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AuthenticationContext;

import de.prilavik.confluence.enterprisecore.exceptions.AccessDeniedException;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;

import java.security.Principal;

import org.springframework.stereotype.Component;

/**
 * Checks who calls: each request gets a {@link Context} on which the checks are chained; a failing check throws
 * {@link AccessDeniedException}.
 */
@Component
public class AuthValidator {

    private final UserAccessor userAccessor;
    private final SpacePermissionManager spacePermissionManager;
    private final PermissionManager permissionManager;
    private final PageManager pageManager;

    @Inject
    public AuthValidator(UserAccessor userAccessor, SpacePermissionManager spacePermissionManager,
                         PermissionManager permissionManager, PageManager pageManager) {
        this.userAccessor = userAccessor;
        this.spacePermissionManager = spacePermissionManager;
        this.permissionManager = permissionManager;
        this.pageManager = pageManager;
    }

    /**
     * @return the checks for the user of the request
     */
    public Context createContext(HttpServletRequest request) {
        // The user comes from Confluence's thread-local for the current thread.
        return new Context(AuthenticatedUserThreadLocal.get());
    }

    /**
     * @return the checks for the user of a REST resource's authentication context
     */
    public Context createContext(AuthenticationContext authenticationContext) {
        Principal principal = authenticationContext.getPrincipal();
        // With no principal the Context is anonymous, so every later check that requires a user
        // fails.
        return new Context(principal == null ? null : userAccessor.getUserByName(principal.getName()));
    }

    /**
     * The checks for one user (null: anonymous).
     */
    public class Context {

        /**
         * Null stands for anonymous, and the final field makes one Context check one user
         * throughout.
         */
        private final ConfluenceUser user;

        /**
         * Private, so only the two factory methods create Contexts, each bound to the outer
         * instance's managers.
         */
        private Context(ConfluenceUser user) {
            this.user = user;
        }

        public Context checkAuthentication() {
            if (user == null) {
                throw new AccessDeniedException("You need to log in.");
            }
            // Returning this allows chaining, e.g.
            // createContext(request).checkAuthentication().checkSpacePermission(key,
            // Permission.VIEW).
            return this;
        }

        public Context checkConfluenceAdminStatus() {
            // checkAuthentication runs first, so an anonymous caller gets the login message rather
            // than the administrator one.
            if (!permissionManager.isConfluenceAdministrator(checkAuthentication().user)) {
                throw new AccessDeniedException("Only Confluence administrators may do this.");
            }
            return this;
        }

        public Context checkPagePermission(Long pageId, Permission permission) {
            // A null page id is refused before any lookup, and the user is handed to the
            // permission manager even when null, unlike the space check.
            if (pageId == null || !permissionManager.hasPermission(user, permission, pageManager.getAbstractPage(pageId))) {
                throw new AccessDeniedException("Missing " + permission + " permission on page " + pageId + ".");
            }
            return this;
        }

        public Context checkSpacePermission(String spaceKey, Permission permission) {
            // An anonymous user is refused outright here, without asking the permission manager.
            if (user == null || !spacePermissionManager.hasPermission(permission, spaceKey, user)) {
                throw new AccessDeniedException("Missing " + permission + " permission in space " + spaceKey + ".");
            }
            return this;
        }

        /**
         * An attachment takes the permissions of its page.
         */
        public Context checkAttachmentPermission(Long pageId, String attachmentName, Permission permission) {
            return checkPagePermission(pageId, permission);
        }

        /**
         * Every version of an attachment takes the permissions of its page.
         */
        public Context checkAttachmentPermission(Long pageId, String attachmentName, int version, Permission permission) {
            return checkPagePermission(pageId, permission);
        }

        /**
         * A diagram URL names the diagram's page in its pageId query parameter.
         */
        public Context checkDiagramPermissionByUrlQueryParams(String url, Permission permission) {
            // Example: for "/display?spaceKey=X&pageId=123#top" the text after '?' splits on '&'
            // and '#' into "spaceKey=X", "pageId=123" and "top", so page 123 is checked. A null
            // URL or one without '?' goes straight to the denial.
            int query = url == null ? -1 : url.indexOf('?');
            if (query >= 0) {
                for (String parameter : url.substring(query + 1).split("[&#]")) {
                    // substring(7) drops the seven characters of "pageId=", and the \d+ match
                    // keeps anything but digits from parseLong. A digit run beyond the long range
                    // still makes parseLong throw NumberFormatException.
                    if (parameter.startsWith("pageId=") && parameter.substring(7).matches("\\d+")) {
                        // The first valid pageId parameter decides, and any later ones are
                        // ignored.
                        return checkPagePermission(Long.parseLong(parameter.substring(7)), permission);
                    }
                }
            }
            // Also reached when every pageId parameter is empty or not purely digits.
            throw new AccessDeniedException("The diagram URL names no page.");
        }
    }
}
