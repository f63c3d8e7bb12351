/*
 * Accepts the view part of the app configuration as JSON via PUT /viewConfig/config and passes it
 * to a ViewAppConfigResource that wraps the enterprise configuration service. Like the settings
 * resource, it extends AbstractResource, admits anonymous callers at the framework level and calls
 * createRequestContext before delegating.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.ViewAppConfigResource;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST interface for app configuration, view part
 */
@AnonymousAllowed
@Path("/viewConfig")
public class ViewAppConfigProvider extends AbstractResource
{

    private final ViewAppConfigResource viewAppConfigResource;

    public ViewAppConfigProvider(final UserAccessor userAccessor,
                                          final SpacePermissionManager spacePermissionManager, final EnterpriseAppConfigurationService appConfigurationService) {
        // Only the base class receives the user accessor and the space permission manager; the
        // delegate gets just the configuration service.
        super(userAccessor, spacePermissionManager);
        this.viewAppConfigResource = new ViewAppConfigResource(appConfigurationService);
    }

    @PUT
    @Path("/config")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putConfig(AppConfigResource.ViewConfig config) {
        // By this point the JAX-RS runtime has bound the JSON body to
        // AppConfigResource.ViewConfig; the context is created before that object reaches the
        // delegate.
        createRequestContext();
        return viewAppConfigResource.putConfig(config);
    }
}
