/*
 * Manages a Bitbucket-related configuration over REST at /bitbucket/config. Any authenticated user
 * may read it, while writing or deleting it requires Confluence administrator status. Each method
 * runs its check on an auth context built from the request and then returns BitbucketResource's
 * Response.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.BitbucketResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/bitbucket")
@AnonymousSiteAccess
public class BitbucketController {

    private final BitbucketResource bitbucketResource;
    private final AuthValidator authValidator;

    @Inject
    public BitbucketController(BitbucketResource bitbucketResource, AuthValidator authValidator) {
        this.bitbucketResource = bitbucketResource;
        this.authValidator = authValidator;
    }

    @GET
    @Path("/config")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConfig(@Context HttpServletRequest request) {
        // Reading needs only authentication, unlike the two mutating endpoints below.
        authValidator.createContext(request)
                .checkAuthentication();

        return bitbucketResource.getConfig();
    }

    @PUT
    @Path("/config")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putConfig(@Context HttpServletRequest request, AppConfigResource.Config config) {
        // The JSON body is bound to AppConfigResource.Config and passed straight to the resource
        // once the administrator check returns.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();

        return bitbucketResource.putConfig(config);
    }

    @DELETE
    @Path("/config")
    public Response deleteConfig(@Context HttpServletRequest request) {
        // Deleting the configuration takes no body and is gated the same way as replacing it.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();

        return bitbucketResource.deleteConfig();
    }
}
