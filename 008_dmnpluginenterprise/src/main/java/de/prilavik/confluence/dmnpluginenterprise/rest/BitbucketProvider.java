/*
 * Reads and writes a stored configuration through a BitbucketResource that wraps the enterprise
 * app configuration service. GET /config returns the resource's view of it. PUT /config takes a
 * JSON body bound to AppConfigResource.Config. Both set up the request context first and return
 * the resource's Response unchanged.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.BitbucketResource;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST Provider for the plugin to read and store the Bitbucket configuration
 */
@AnonymousAllowed
@Path("/bitbucket")
public class BitbucketProvider extends AbstractResource {

    /**
     * Created once in the constructor around the injected configuration service; the superclass
     * receives the user accessor and space permission manager.
     */
    private final BitbucketResource bitbucketResource;

    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    public BitbucketProvider(
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            EnterpriseAppConfigurationService appConfigurationService) {
        super(userAccessor, spacePermissionManager);
        this.bitbucketResource = new BitbucketResource(
                appConfigurationService);
    }

    @GET
    @Path("/config")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConfig() {
        createRequestContext();
        return bitbucketResource.getConfig();
    }

    /**
     * The JSON body is deserialised into the shared AppConfigResource.Config type before the
     * resource sees it; GitlabProvider accepts the same type.
     */
    @PUT
    @Path("/config")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putConfig(AppConfigResource.Config config) {
        createRequestContext();
        return bitbucketResource.putConfig(config);
    }
}
