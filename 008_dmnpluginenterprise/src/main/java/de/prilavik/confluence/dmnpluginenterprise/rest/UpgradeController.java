/*
 * Triggers an upgrade routine from GET /upgrade, but only after a Confluence admin check on a
 * context built from the request.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import de.prilavik.confluence.enterprisecore.rest.UpgradeResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/upgrade")
public class UpgradeController {
    private final UpgradeResource upgradeResource;
    private final AuthValidator authValidator;

    @Inject
    public UpgradeController(final UpgradeResource upgradeResource,
                             final AuthValidator authValidator) {
        this.upgradeResource = upgradeResource;
        this.authValidator = authValidator;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response upgrade(@Context final HttpServletRequest request) {
        // The request serves only the admin check; upgrade() receives nothing from it.
        authValidator.createContext(request).checkConfluenceAdminStatus();
        return upgradeResource.upgrade();
    }
}
