/*
 * Stores and pages through the saved node positions of a process net on a Confluence page. Writing
 * takes a JSON list of node models and needs EDIT on the page. Reading needs VIEW and normalises
 * the paging parameters before delegating. Both endpoints share one path, keyed by a numeric page
 * id and a string net id, and leave all storage to ProcessNetPositionResource.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.ProcessNetNodeModel;
import de.prilavik.confluence.enterprisecore.rest.ProcessNetPositionResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;

@Path("/processNetPositions")
@AnonymousSiteAccess
public class ProcessNetPositionController {

    /**
     * Upper bound on the page size a reader may ask for. It is also the default when no limit is
     * given.
     */
    private static final int PAGINATION_LIMIT = 200;

    private final ProcessNetPositionResource processNetPositionResource;
    private final AuthValidator authValidator;

    @Inject
    public ProcessNetPositionController(
        ProcessNetPositionResource processNetPositionResource,
        AuthValidator authValidator
    ) {
        this.processNetPositionResource = processNetPositionResource;
        this.authValidator = authValidator;
    }

    @PUT
    @Path("/{pageId}/{processNetId}")
    @Consumes({MediaType.APPLICATION_JSON + "; charset=utf-8"})
    public Response addOrUpdatePositions(
            @Context HttpServletRequest request,
            @PathParam("pageId") Long pageId,
            @PathParam("processNetId") String processNetId,
            List<ProcessNetNodeModel> processNetNodeModels
    ) {
        // Rights are checked against the page id from the path. The node list is stored under that
        // same id.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(pageId, Permission.EDIT);

        return processNetPositionResource.addOrUpdatePositions(pageId, processNetId, processNetNodeModels);
    }

    @GET
    @Path("/{pageId}/{processNetId}")
    @Produces({MediaType.APPLICATION_JSON + "; charset=utf-8"})
    public Response getPositions(
            @Context HttpServletRequest request,
            @PathParam("pageId") Long pageId,
            @PathParam("processNetId") String processNetId,
            @QueryParam("start") Integer start,
            @QueryParam("limit") Integer limit
    ) {
        // Reading positions needs only VIEW, while writing them needs EDIT.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkPagePermission(pageId, Permission.VIEW);

        // A missing start means paging begins at the first entry.
        if (start == null) {
            start = 0;
        }

        // Caps the page size. limit=500 becomes 200, a missing limit becomes 200, and limit=50
        // stays 50.
        if (limit == null || limit > PAGINATION_LIMIT) {
            limit = PAGINATION_LIMIT;
        }

        return processNetPositionResource.getPositions(pageId, processNetId, start, limit);
    }

}
