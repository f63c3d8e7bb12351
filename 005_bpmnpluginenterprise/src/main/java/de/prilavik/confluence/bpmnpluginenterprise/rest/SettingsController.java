/*
 * Exposes plugin-wide settings: a restriction flag can be read, a Confluence administrator can
 * replace the settings with a JSON model, and a caller can ask whether a given page may be edited.
 * All three endpoints forward to SettingsResource, which builds the responses. Only the update
 * runs an AuthValidator check first.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.SettingsModel;
import de.prilavik.confluence.enterprisecore.rest.SettingsResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path(SettingsController.PATH)
@AnonymousSiteAccess
public class SettingsController {

    /**
     * Referenced by the class-level Path annotation, so the base route is written only once.
     */
    public static final String PATH = "/settings";

    private final SettingsResource settingsResource;
    private final AuthValidator authValidator;

    @Inject
    public SettingsController(SettingsResource settingsResource, AuthValidator authValidator) {
        this.settingsResource = settingsResource;
        this.authValidator = authValidator;
    }

    @GET
    @Produces({"application/json"})
    public Response isRestricted(@Context HttpServletRequest request) {
        return settingsResource.isRestricted();
    }

    @POST
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response update(@Context HttpServletRequest request, SettingsModel settings) {
        // Admin status is the only check in this chain, with no separate authentication step. The
        // settings are written only if the check returns.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();
        return settingsResource.update(settings);
    }

    @GET
    @Path("/canEdit/{pageId}")
    @Produces({"application/json"})
    public Response canEdit(@PathParam("pageId") String pageId) {
        // The page id travels as a raw String, and turning it into a page is left to
        // SettingsResource.
        return settingsResource.canEdit(pageId);
    }
}
