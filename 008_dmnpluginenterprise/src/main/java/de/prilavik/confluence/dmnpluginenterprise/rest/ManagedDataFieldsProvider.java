/*
 * Answers a liveness check: GET /mdf/alive sets up the request context and returns the Response of
 * ManagedDataFieldsResource.isMDFAlive. That resource is built from the Confluence settings
 * manager.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.ManagedDataFieldsResource;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST Provider for the plugin to communicate with Managed Data Fields to check healthiness
 */
@AnonymousAllowed
@Path("/mdf")
public class ManagedDataFieldsProvider extends AbstractResource {

    /**
     * Depends only on the settings manager; the user accessor and space permission manager go to
     * the superclass.
     */
    private final ManagedDataFieldsResource managedDataFieldsResource;

    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    public ManagedDataFieldsProvider(
            SettingsManager settingsManager,
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager) {
        super(userAccessor, spacePermissionManager);
        this.managedDataFieldsResource = new ManagedDataFieldsResource(
                settingsManager);
    }

    /**
     * Takes no parameters, so the answer cannot depend on any page or query value passed in.
     */
    @GET
    @Path("/alive")
    @Produces(MediaType.APPLICATION_JSON)
    public Response isMDFAlive() {
        createRequestContext();
        return managedDataFieldsResource.isMDFAlive();
    }
}
