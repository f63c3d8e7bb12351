/*
 * Exposes REST endpoints under /confluenceservice: read-only lookups of spaces, pages and group
 * membership, plus one write that changes a parameter of a field-instance macro on a page. Each
 * method passes its path values to ConfluenceService and turns the result into a Response. Lookup
 * results are serialised to JSON with the shared Gson instance. Bad input becomes 400, and
 * failures the method catches become 409 Conflict.
 */
package de.prilavik.confluence.rest;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.gson.Gson;

import de.prilavik.confluence.service.ConfluenceService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Named
@Path(ConfluenceResource.PATH)
public class ConfluenceResource {
    public static final String PATH = "/confluenceservice";
    /**
     * Gson holds no per-call state, so one static instance serves every request.
     */
    private static final Gson GSON = new Gson();
    private final ConfluenceService confluenceService;

    @Inject
    public ConfluenceResource(
        ConfluenceService confluenceService) {
        this.confluenceService = confluenceService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/getUserAllowedSpaces")
    @AnonymousAllowed
    public Response getAllConfluenceSpaces() {
        // The service decides which spaces count as allowed; this method only serialises the list
        // it returns.
        final String json = GSON.toJson(confluenceService.getAllAllowedConfluenceSpaces());
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/getSpaceById/{spaceId}")
    @AnonymousAllowed
    public Response getSpaceById(@PathParam("spaceId") String spaceId) {
        // Long.parseLong throws NumberFormatException on a non-numeric id such as "abc", and this
        // method does not catch it.
        final String json = GSON.toJson(confluenceService.getSpaceById(Long.parseLong(spaceId)));
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/getPageIdsOfSpace/{spaceId}")
    @AnonymousAllowed
    public Response getPagesOfConfluenceSpace(@PathParam("spaceId") String spaceId) {
        // Unlike getSpaceById, this passes the id on as a string without parsing it.
        final String json = GSON.toJson(confluenceService.getPageIdsOfConfluenceSpace(spaceId));
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @PUT
    @Consumes(MediaType.TEXT_PLAIN)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/updateInstanceParam/{pageId}/{vcfcpInstanceId}/{paramName}")
    public Response updateInstanceMacroParameter(@PathParam("pageId") String pageId,
                                                 @PathParam("vcfcpInstanceId") String vcfcpInstanceId,
                                                 @PathParam("paramName") String paramName,
                                                 String paramValue) {

        // The instance id must carry the vcfcpInstance prefix: "vcfcpInstance7" passes, while "7"
        // gets 400.
        if (pageId == null || !vcfcpInstanceId.startsWith("vcfcpInstance") || paramName == null || paramValue == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Given params are null or vcfcpInstanceId is not a valid instance id.").build();
        }

        try {
            confluenceService.setVcfcpInstanceMacroParameter(pageId, vcfcpInstanceId, paramName, paramValue);
        } catch (XhtmlException e) {
            return Response.status(Response.Status.CONFLICT).entity(String.format("An error occurred while updating macro parameters of a field instance %s, error: %s", vcfcpInstanceId, e.getMessage())).build();
        }

        return Response.status(Response.Status.OK).build();
    }

    /*
     * Since the user dynamic data attribute needs a group, this request
     * is used to verify if the given group name has any members or not.
     * */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/hasGroupMembers/{groupName}")
    @AnonymousAllowed
    public Response hasGroupMembers(@PathParam("groupName") String groupName) {
        // Both null and "" are rejected with 400 before the service is called.
        if (groupName == null || groupName.equals(""))
            return Response.status(Response.Status.BAD_REQUEST).entity("Given groupName parameter invalid.").build();
        try {
            // The boolean is sent as the entity, true when the group has members according to the
            // service.
            boolean result = confluenceService.hasGroupMembers(groupName);
            return Response.status(Response.Status.OK).entity(result).build();
        } catch (Exception e) {
            return Response.status(Response.Status.CONFLICT).entity("Error occurred while checking group members of " + groupName).build();
        }
    }
}
