/*
 * Exposes a PUT endpoint at /generalConfig/config that builds an AuthValidator context from the
 * incoming request, checks Confluence admin status, and only then hands the GeneralConfig body to
 * GeneralAppConfigResource, returning its Response unchanged.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.GeneralAppConfigResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/generalConfig")
@AnonymousSiteAccess
public class GeneralAppConfigController {

  private final GeneralAppConfigResource generalAppConfigResource;
  private final AuthValidator authValidator;

  @Inject
  public GeneralAppConfigController(GeneralAppConfigResource generalAppConfigResource, AuthValidator authValidator) {
    this.generalAppConfigResource = generalAppConfigResource;
    this.authValidator = authValidator;
  }

  /**
   * Stores the general app configuration. Requires Confluence admin status.
   *
   * @param config {@link AppConfigResource.GeneralConfig}
   * @return {@link Response}
   */
  @PUT
  @Path("/config")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response putConfig(@Context final HttpServletRequest request, final AppConfigResource.GeneralConfig config) {
    // The context is built from this request, so the admin check applies to the user making this
    // call; the resource is reached only after the check returns, and swapping the two lines would
    // persist the config before any check.
    authValidator.createContext(request).checkConfluenceAdminStatus();
    return generalAppConfigResource.putConfig(config);
  }
}
