/*
 * Maintains a space whitelist through REST under /spaces, delegating every call to a
 * SpaceAccessResource built from the enabled-space service, the user manager and the space
 * manager. GET lists all spaces or fetches one by key, POST adds a list of spaces, and DELETE
 * removes one by key. Unlike the settings resource, it does not extend AbstractResource, does not
 * call createRequestContext and carries no AnonymousAllowed annotation.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.user.UserManager;

import de.prilavik.confluence.enterprisecore.rest.SpaceAccessModel;
import de.prilavik.confluence.enterprisecore.rest.SpaceAccessResource;
import de.prilavik.confluence.enterprisecore.service.EnabledSpaceService;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST interface for access to spaces.
 *
 */
@Path(SpaceAccessProvider.PATH)
public class SpaceAccessProvider
{
    /**
     * Path to this REST interface.
     */
    public static final String PATH = "/spaces";

    private final SpaceAccessResource spaceAccessResource;

    public SpaceAccessProvider(EnabledSpaceService spaceService, UserManager userManager, SpaceManager spaceManager) {
        this.spaceAccessResource = new SpaceAccessResource(spaceService, userManager, spaceManager);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllSpaces()
    {
        return spaceAccessResource.getAllSpaces();
    }

    /**
     * The same /{key} path serves both lookup and removal; only the HTTP method decides between
     * getSpaceByKey and removeSpaceFromWhitelistByKey, and the key is passed on verbatim.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{key}")
    public Response getSpaceByKey(@PathParam("key") String spaceKey)
    {
        return spaceAccessResource.getSpaceByKey(spaceKey);
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response addSpaceToWhiteListByKey(List<SpaceAccessModel> spaces)
    {
        return spaceAccessResource.addSpaceToWhiteListByKey(spaces);
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{key}")
    public Response removeSpaceFromWhitelistByKey(@PathParam("key") String spaceKey)
    {
        return spaceAccessResource.removeSpaceFromWhitelistByKey(spaceKey);
    }
}
