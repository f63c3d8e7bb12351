/*
 * Runs the shared upgrade routine on a GET request once the caller is confirmed as a Confluence
 * administrator, and returns whatever response UpgradeResource builds.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import de.prilavik.confluence.enterprisecore.rest.UpgradeResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path("/upgrade")
public class UpgradeController {

    private final UpgradeResource upgradeResource;
    private final AuthValidator authValidator;

    @Inject
    public UpgradeController(UpgradeResource upgradeResource, AuthValidator authValidator) {
        this.upgradeResource = upgradeResource;
        this.authValidator = authValidator;
    }

    @GET
    @Produces({"application/json"})
    public Response upgrade(@Context HttpServletRequest request) {
        // Admin status is the only check, and the upgrade runs only if it returns.
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();
        return upgradeResource.upgrade();
    }
}
