/*
 * Serves the global app configuration through a GET at /globalConfig/config, creating an
 * AuthValidator context from the request before returning what GlobalAppConfigResource supplies.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.GlobalAppConfigResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path("/globalConfig")
@AnonymousSiteAccess
public class GlobalAppConfigController {

  private final AuthValidator authValidator;
  private final GlobalAppConfigResource globalAppConfigResource;

  @Inject
  public GlobalAppConfigController(
        AuthValidator authValidator,
        GlobalAppConfigResource globalAppConfigResource
  ) {
    this.authValidator = authValidator;
    this.globalAppConfigResource = globalAppConfigResource;
  }

  /**
   * The request is used only to build the auth context; the Response from getGlobalAppConfig is
   * returned unchanged.
   */
  @GET
  @Path("/config")
  public Response getConfig(@Context final HttpServletRequest request) {
    authValidator.createContext(request);
    return globalAppConfigResource.getGlobalAppConfig();
  }

}
