/*
 * Serves two anonymous-allowed JSON GET endpoints under /pageproperty, one for a page's property
 * and one for its breadcrumb, each keyed by a pageId query parameter. Each request first runs the
 * authentication and page VIEW checks through AuthValidator, then calls createRequestContext, then
 * delegates to a PagePropertyResource built once in the constructor.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.PagePropertyResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST entry point for the page property and breadcrumb of a page
 */
@AnonymousAllowed
@Path("/pageproperty")
public class PagePropertyController extends AbstractResource {

    /**
     * Shared by both endpoints; built from the injected page and settings managers rather than
     * injected itself.
     */
    private final PagePropertyResource pagePropertyResource;
    private final AuthValidator authValidator;

    public PagePropertyController(UserAccessor userAccessor,
                                  SpacePermissionManager spacePermissionManager, final SettingsManager settingsManager,
                                  PermissionManager permissionManager, PageManager pageManager) {
        super(userAccessor, spacePermissionManager);
        this.pagePropertyResource = new PagePropertyResource(pageManager, settingsManager);
        this.authValidator =
                new AuthValidator(userAccessor, spacePermissionManager, permissionManager, pageManager);
    }

    @GET
    @Path("/")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getPageProperty(@QueryParam("pageId") final long pageId) {
        // The validator chain uses authContext inherited from AbstractResource and runs before any
        // lookup; if pageId is absent, JAX-RS binds the primitive long as 0, which is checked like
        // any other id.
        authValidator.createContext(authContext).checkAuthentication().checkPagePermission(pageId, Permission.VIEW);
        createRequestContext();
        return pagePropertyResource.getPageProperty(pageId);
    }

    @GET
    @Path("/breadcrumb")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getBreadcrumb(@QueryParam("pageId") final long pageId) {
        // The same guard as getPageProperty, kept ahead of createRequestContext and the breadcrumb
        // lookup.
        authValidator.createContext(authContext).checkAuthentication().checkPagePermission(pageId, Permission.VIEW);
        createRequestContext();
        return pagePropertyResource.getBreadcrumb(pageId);
    }
}
