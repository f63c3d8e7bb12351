/*
 * Offers REST endpoints under /upgrade that pass macro upgrade work to an UpgradeResource
 * configured with the free and the enterprise macro keys. One call switches the macros on a given
 * page to a target macro, and the other starts an analysis; both are plain GET requests that
 * return the delegate's Response.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import de.prilavik.confluence.enterprisecore.rest.UpgradeResource;
import de.prilavik.confluence.enterprisecore.service.UpgradeService;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Resources to support upgradeability of Confluence macros.
 */
@Path("/upgrade")
public class UpgradeProvider {

    private final UpgradeResource upgradeResource;

    private final String FREE_MACRO_KEY = "vdcp-macro";
    private final String ENT_MACRO_KEY = "vdcp-macro-enterprise";

    public UpgradeProvider(final UpgradeService upgradeService) {
        // Field initializers run before the constructor body, so both macro keys are already set
        // when they are passed here.
        this.upgradeResource = new UpgradeResource(upgradeService, FREE_MACRO_KEY, ENT_MACRO_KEY);
    }

    /**
     * Upgrades the macros on the page with the given page id to the given macro.
     */
    @GET
    @Path("/upgradeMacrosOnPage/{pageId}/{toMacro}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response upgradeMacros(@PathParam("pageId") final String pageId, @PathParam("toMacro") final String toMacro) {
        return upgradeResource.upgradeMacros(pageId, toMacro);
    }

    @GET
    @Path("/start-analysis")
    @Produces(MediaType.APPLICATION_JSON)
    public Response startAnalysis() {
        return upgradeResource.startAnalysis();
    }
}
