/*
 * Runs the macro usage analysis at GET /macroUsageAnalysis. It first checks Confluence admin
 * status on a context built from the request, then calls MacroUsageAnalysisResource with an
 * integer start value taken from the query string.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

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

@Path("/macroUsageAnalysis")
public class MacroUsageAnalysisController {
    private final MacroUsageAnalysisResource macroUsageAnalysisResource;
    private final AuthValidator authValidator;

    @Inject
    public MacroUsageAnalysisController(final MacroUsageAnalysisResource macroUsageAnalysisResource,
                                        final AuthValidator authValidator) {
        this.macroUsageAnalysisResource = macroUsageAnalysisResource;
        this.authValidator = authValidator;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response analyse(@Context final HttpServletRequest request,
                            @QueryParam("start") @DefaultValue("0") int start) {
        // The admin check runs before the analysis call, which receives only start.
        authValidator.createContext(request).checkConfluenceAdminStatus();
        return macroUsageAnalysisResource.analyse(start);
    }
}
