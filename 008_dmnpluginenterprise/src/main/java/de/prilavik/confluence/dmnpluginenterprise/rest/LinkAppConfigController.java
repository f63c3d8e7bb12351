/*
 * Stores a link configuration sent as JSON to PUT /linkConfig/config through
 * LinkAppConfigResource. The class allows anonymous access, so the admin check chained inside the
 * method is the only check in this file.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.LinkAppConfigResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/linkConfig")
@AnonymousSiteAccess
public class LinkAppConfigController {
    private final LinkAppConfigResource linkAppConfigResource;
    private final AuthValidator authValidator;

    @Inject
    public LinkAppConfigController(final LinkAppConfigResource linkAppConfigResource,
                                   final AuthValidator authValidator) {
        this.linkAppConfigResource = linkAppConfigResource;
        this.authValidator = authValidator;
    }

    @PUT
    @Path("/config")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putConfig(@Context final HttpServletRequest request, final AppConfigResource.LinkConfig config) {
        // The admin check is chained on the request context and runs before putConfig. The body,
        // already bound to AppConfigResource.LinkConfig, is passed on only after it.
        authValidator.createContext(request).checkConfluenceAdminStatus();
        return linkAppConfigResource.putConfig(config);
    }
}
