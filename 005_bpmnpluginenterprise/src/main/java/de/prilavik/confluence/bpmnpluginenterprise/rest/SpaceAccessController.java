/*
 * Maintains a whitelist of Confluence spaces through SpaceAccessResource. Listing, adding and
 * removing entries all require Confluence administrator status. Checking a single space key needs
 * only a signed-in user with VIEW on that space. Each method runs its AuthValidator chain first
 * and reaches the resource only if the chain returns.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.SpaceAccessModel;
import de.prilavik.confluence.enterprisecore.rest.SpaceAccessResource;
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
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path(SpaceAccessController.PATH)
@AnonymousSiteAccess
public class SpaceAccessController {

    /**
     * Base route for the class, defined once as a constant.
     */
    public static final String PATH = "/spaces";

    private final SpaceAccessResource spaceAccessResource;
    private final AuthValidator authValidator;

    @Inject
    public SpaceAccessController(SpaceAccessResource spaceAccessResource, AuthValidator authValidator) {
        this.spaceAccessResource = spaceAccessResource;
        this.authValidator = authValidator;
    }

    @GET
    @Produces({"application/json"})
    public Response getAllWhitelistedSpaces(@Context HttpServletRequest request) {
        // Listing every entry is admin-only, unlike the single-key lookup below.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();
        return spaceAccessResource.getAllWhitelistedSpaces();
    }

    @GET
    @Produces({"application/json"})
    @Path("/{key}")
    public Response isSpaceInWhitelistedSpaces(@Context HttpServletRequest request, @PathParam("key") String spaceKey) {
        // The two GET routes differ only in the key segment. /spaces lists everything, while
        // /spaces/{key} answers for one space after checking VIEW on exactly that key.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkSpacePermission(spaceKey, Permission.VIEW);
        return spaceAccessResource.isSpaceInWhitelistedSpaces(spaceKey);
    }


    @POST
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response addSpaceToWhiteList(@Context HttpServletRequest request, SpaceAccessModel space) {
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();
        // The body model is passed to the resource as is.
        return spaceAccessResource.addSpaceToWhitelist(space);
    }

    @DELETE
    @Produces({"application/json"})
    @Path("/{key}")
    public Response removeSpaceFromWhitelistByKey(@Context HttpServletRequest request, @PathParam("key") String spaceKey) {
        // Removal uses the key from the path. Like adding, it needs admin status rather than a
        // space permission.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();
        return spaceAccessResource.removeSpaceFromWhitelistByKey(spaceKey);
    }

}
