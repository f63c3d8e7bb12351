package de.prilavik.confluence.bpmnpluginenterprise.rest;

import de.prilavik.confluence.enterprisecore.rest.MacroUsageAnalysisResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Controller for MacroUsage. Use for analysing macro usages in pages.
 */
@Path("/macroUsageAnalysis")
public class MacroUsageAnalysisController {

  private final MacroUsageAnalysisResource macroUsageAnalysisResource;
  private final AuthValidator authValidator;

  @Inject
  public MacroUsageAnalysisController(MacroUsageAnalysisResource macroUsageAnalysisResource,
                                      AuthValidator authValidator) {
    this.macroUsageAnalysisResource = macroUsageAnalysisResource;
    this.authValidator = authValidator;
  }

  /**
   * Analyses page usage of macro within application
   *
   * @param request current request used for the admin check
   * @param start   pagination offset
   * @return Response
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response analyse(@Context final HttpServletRequest request, @QueryParam("start") @DefaultValue("0") final int start) {
    // The admin check runs before the analysis starts. start defaults to 0 when absent and is
    // passed on without a page size.
    authValidator.createContext(request).checkConfluenceAdminStatus();
    return macroUsageAnalysisResource.analyse(start);
  }
}
