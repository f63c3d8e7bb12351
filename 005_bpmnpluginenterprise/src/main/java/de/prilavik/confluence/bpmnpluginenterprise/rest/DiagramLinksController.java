/*
 * Manages links between diagrams on Confluence pages through DiagramLinksResource. It reads
 * incoming links and link listings for a page or space, adds and deletes single links, and
 * resynchronizes links for a page, a space or all links at once. Each method first chains checks
 * on an auth context built from the request and only then delegates. Sync and delete across all
 * links need Confluence administrator status; the others need authentication plus a page or space
 * permission matching the operation. The listing endpoints share one paging rule that caps the
 * page size at PAGINATION_LIMIT.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.DiagramLinkModel;
import de.prilavik.confluence.enterprisecore.rest.DiagramLinksResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/diagramLinks")
@AnonymousSiteAccess
public class DiagramLinksController {

    /**
     * Serves as both the upper bound and the default for the limit query parameter of the three
     * listing endpoints.
     */
    private static final int PAGINATION_LIMIT = 200;
    private final AuthValidator authValidator;
    private final DiagramLinksResource diagramLinksResource;

    @Inject
    public DiagramLinksController(AuthValidator authValidator, DiagramLinksResource diagramLinksResource) {
        this.authValidator = authValidator;
        this.diagramLinksResource = diagramLinksResource;
    }

    @GET
    @Path("/sync")
    @Produces(MediaType.APPLICATION_JSON)
    public Response syncAllLinks(@Context HttpServletRequest request) {
        // Neither this operation nor deleting all links is tied to a page or space, so both check
        // administrator status instead of a content permission.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();

        return diagramLinksResource.syncAllLinks();
    }

    @DELETE
    @Path("/all")
    public Response deleteAllLinks(@Context HttpServletRequest request) {
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();

        return diagramLinksResource.deleteAllLinks();
    }

    @GET
    @Path("/in/{pageId}/{vbcpEntId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getIncomingLinksWithNameForModel(@Context HttpServletRequest request, @PathParam("pageId") Long pageId,
                                                     @PathParam("vbcpEntId") String vbcpEntId, @QueryParam("start") Integer start,
                                                     @QueryParam("limit") Integer limit) {
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(pageId, Permission.VIEW);

        // Paging defaults: a missing start becomes 0, and a missing limit or one above 200 becomes
        // 200. So limit=500 is served as 200 while limit=50 is kept; only null values and values
        // above the cap are replaced.
        if (start == null) {
            start = 0;
        }
        if (limit == null || limit > PAGINATION_LIMIT) {
            limit = PAGINATION_LIMIT;
        }
        // The raw request is passed along together with the normalized paging values.
        return diagramLinksResource.getIncomingLinksWithNameForModel(request, pageId, vbcpEntId, start, limit);
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response addLink(@Context HttpServletRequest request, DiagramLinkModel link) {
        // Creating a link requires edit permission on the source page but only view permission on
        // the target page; both ids come from the request body.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(link.getSourcePageId(), Permission.EDIT)
                .checkPagePermission(link.getTargetPageId(), Permission.VIEW);

        return diagramLinksResource.addLink(link);
    }

    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    public Response deleteLink(@Context HttpServletRequest request, DiagramLinkModel link) {
        // Removing a link uses the same permission pair as adding it, with both page ids taken
        // from the body.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(link.getSourcePageId(), Permission.EDIT)
                .checkPagePermission(link.getTargetPageId(), Permission.VIEW);

        return diagramLinksResource.deleteLink(link);
    }

    @GET
    @Path("/space/{spaceKey}/names")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllLinksWithNamesForSpace(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey, @QueryParam("start") Integer start, @QueryParam("limit") Integer limit) {
        // Listing a space's links needs view permission on the space named in the path; paging is
        // normalized as for incoming links.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkSpacePermission(spaceKey, Permission.VIEW);

        if (start == null) {
            start = 0;
        }
        if (limit == null || limit > PAGINATION_LIMIT) {
            limit = PAGINATION_LIMIT;
        }

        return diagramLinksResource.getAllLinksWithNamesForSpace(request, spaceKey, start, limit);
    }

    @GET
    @Path("/page/{pageId}/names")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllLinksWithNamesForPage(@Context HttpServletRequest request, @PathParam("pageId") Long pageId, @QueryParam("start") Integer start, @QueryParam("limit") Integer limit) {
        // Same paging rule as above, with view permission checked on the page instead of a space.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(pageId, Permission.VIEW);

        if (start == null) {
            start = 0;
        }
        if (limit == null || limit > PAGINATION_LIMIT) {
            limit = PAGINATION_LIMIT;
        }

        return diagramLinksResource.getAllLinksWithNamesForPage(request, pageId, start, limit);
    }

    @POST
    @Path("/space/{spaceKey}/sync")
    @Produces(MediaType.APPLICATION_JSON)
    public Response syncLinksForSpace(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey) {
        // Resyncing a space's links requires edit permission on that space rather than
        // administrator status.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkSpacePermission(spaceKey, Permission.EDIT);

        return diagramLinksResource.syncLinksForSpace(spaceKey);
    }

    @POST
    @Path("/page/{pageId}/sync")
    @Produces(MediaType.APPLICATION_JSON)
    public Response syncLinksForPage(@Context HttpServletRequest request, @PathParam("pageId") Long pageId) {
        // Resyncing one page's links requires edit permission on that page.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(pageId, Permission.EDIT);

        return diagramLinksResource.syncLinksForPage(pageId);
    }
}
