/*
 * Serves the global configuration and per-diagram configuration over REST, delegating to
 * ConfigurationResource. A diagram's configuration is addressed by a page id and a vbcpEntId from
 * the path. It is read or written together with the macro name that the plugin service reports.
 * That name is fetched once in the constructor and reused for every request.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.ConfigurationModel;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.rest.ConfigurationResource;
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
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/config")
@AnonymousSiteAccess
public class ConfigurationController {

    private final ConfigurationResource configurationResource;
    private final AuthValidator authValidator;
    private final MacroNameEnum macroName;

    @Inject
    public ConfigurationController(ConfigurationResource configurationResource, AuthValidator authValidator,
                                   IPluginService pluginService) {
        this.configurationResource = configurationResource;
        this.authValidator = authValidator;
        // Read only at construction; the plugin service itself is not kept after this.
        this.macroName = pluginService.getMacroName();
    }

    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGlobalConfig(@Context HttpServletRequest request) {
        // The global configuration needs only an authenticated caller.
        authValidator.createContext(request)
                .checkAuthentication();

        return configurationResource.getGlobalConfig();
    }

    @GET
    @Path("/{pageId}/{vbcpEntId}/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDiagramConfig(@Context HttpServletRequest request, @PathParam("pageId") String pageId,
                                     @PathParam("vbcpEntId") String vbcpEntId) {
        // Only view permission on the page is checked here. A non-numeric pageId fails in
        // Long.parseLong before the check, while the resource still receives the string form.
        authValidator.createContext(request)
                .checkPagePermission(Long.parseLong(pageId), Permission.VIEW);

        return configurationResource.getDiagramConfig(macroName, pageId, vbcpEntId);
    }

    @POST
    @Path("/{pageId}/{vbcpEntId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response setDiagramConfig(@Context HttpServletRequest request, @PathParam("pageId") String pageId,
                                     @PathParam("vbcpEntId") String vbcpEntId, ConfigurationModel newConfigs) {
        // Changing a diagram's configuration requires edit permission on the page that holds it.
        authValidator.createContext(request)
                .checkPagePermission(Long.parseLong(pageId), Permission.EDIT);

        // The whole ConfigurationModel from the request body is handed to updateAllConfigs along
        // with the page, diagram id and macro name.
        return configurationResource.updateAllConfigs(pageId, vbcpEntId, macroName, newConfigs);
    }
}
