/*
 * Stores a general configuration through a GeneralAppConfigResource that wraps the injected app
 * configuration service. Its only endpoint, PUT /generalConfig/config, binds the JSON body to
 * AppConfigResource.GeneralConfig, sets up the request context and returns the resource's Response
 * unchanged.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.GeneralAppConfigResource;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST Provider for the plugin to store some configuration
 */
@AnonymousAllowed
@Path("/generalConfig")
public class GeneralAppConfigProvider extends AbstractResource {

    /**
     * Created once per provider instance around the configuration service.
     */
    private final GeneralAppConfigResource generalAppConfigResource;

    public GeneralAppConfigProvider(
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            EnterpriseAppConfigurationService appConfigurationService) {
        super(userAccessor, spacePermissionManager);
        this.generalAppConfigResource = new GeneralAppConfigResource(
                appConfigurationService);
    }

    /**
     * The body type is AppConfigResource.GeneralConfig; it is distinct from the Config and
     * LinkConfig types that the sibling providers accept.
     */
    @PUT
    @Path("/config")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putConfig(AppConfigResource.GeneralConfig config) {
        createRequestContext();
        return generalAppConfigResource.putConfig(config);
    }
}
