/*
 * Serves configuration for diagram macros on a page. The page id comes from the class-level path,
 * so every endpoint can bind it. Read endpoints fetch default, full or single values; write
 * endpoints send either a whole ConfigurationModel or one map of values. Each method sets up the
 * request context and forwards to one ConfigurationResource built from the configuration and app
 * configuration services. Some methods resolve the macro through IPluginService, either by mapping
 * the macroKeyForConfigs segment or with the no-argument getMacroName. Others pass that segment on
 * as a raw string.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.model.ConfigurationModel;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.rest.ConfigurationResource;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import java.util.Map;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Provides configurations for DMN
 */
@AnonymousAllowed
@Path("/configuration/{pageId}")
public class ConfigurationProvider extends AbstractResource {

    private final ConfigurationResource configurationResource;
    /**
     * Used only to resolve a MacroNameEnum; every configuration read and write goes through
     * configurationResource.
     */
    private final IPluginService pluginService;

    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    public ConfigurationProvider(
            ConfigurationService configService,
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            IPluginService pluginService,
            EnterpriseAppConfigurationService appConfigurationService
    ) {
        super(userAccessor, spacePermissionManager);
        this.configurationResource = new ConfigurationResource(configService, appConfigurationService);
        this.pluginService = pluginService;
    }

    /**
     * pageId is bound from the class path but not passed on, so the result of this call cannot
     * vary with the page.
     */
    @GET
    @Path("/defaultConfigs/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response createDefaultConfigs(@PathParam("pageId") String pageId) {
        createRequestContext();
        return configurationResource.createDefaultConfigs();
    }

    /**
     * Unlike getAllConfigsByMacroId, this method maps the macro key to a MacroNameEnum first, and
     * it looks up the config by vbcpEntId rather than by macro id.
     */
    @GET
    @Path("/getConfig/{vbcpEntId}/{macroKeyForConfigs}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllConfigs(
            @PathParam("pageId") String pageId,
            @PathParam("vbcpEntId") String vbcpEntId,
            @PathParam("macroKeyForConfigs") String macroKeyForConfigs
    ) {
        createRequestContext();
        // The resource expects the macro first, then pageId and vbcpEntId, which is not the order
        // of this method's parameters.
        return configurationResource.getDiagramConfig(pluginService.getMacroName(macroKeyForConfigs), pageId, vbcpEntId);
    }

    /**
     * The literal macroId segment marks that the next segment is a macro id; here the macro key is
     * forwarded as the raw path string, not mapped through pluginService.
     */
    @GET
    @Path("/getConfig/macroId/{macroId}/{macroKeyForConfigs}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllConfigsByMacroId(
            @PathParam("pageId") String pageId,
            @PathParam("macroId") String macroId,
            @PathParam("macroKeyForConfigs") String macroKeyForConfigs
    ) {
        createRequestContext();
        return configurationResource.getAllConfigsByMacroId(pageId, macroId, macroKeyForConfigs);
    }


    @GET
    @Path("/getSingleConfig/{vbcpEntId}/{parameterKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSingleConfig(
            @PathParam("parameterKey") String parameterKey,
            @PathParam("pageId") String pageId,
            @PathParam("vbcpEntId") String vbcpEntId
    ) {
        createRequestContext();
        // The macro comes from the plugin service, not from the URL, so callers cannot choose it
        // on this endpoint.
        MacroNameEnum macroKey = pluginService.getMacroName();

        return configurationResource.getSingleConfig(parameterKey, pageId, vbcpEntId, macroKey);
    }

    @POST
    @Path("/updateConfig/{vbcpEntId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateAllConfigs(
            @PathParam("pageId") String pageId,
            @PathParam("vbcpEntId") String vbcpEntId,
            ConfigurationModel newConfigs
    ) {
        createRequestContext();
        // The JSON body is bound to ConfigurationModel and passed with pageId, vbcpEntId and the
        // plugin service's macro.
        MacroNameEnum macroKey = pluginService.getMacroName();

        return configurationResource.updateAllConfigs(pageId, vbcpEntId, macroKey, newConfigs);
    }

    /**
     * The body must be a JSON object of string keys to string values. It is forwarded whole, with
     * parameterKey naming which single config the call targets.
     */
    @POST
    @Path("/updateConfig/{vbcpEntId}/{parameterKey}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateSingleConfig(
            @PathParam("parameterKey") String parameterKey,
            @PathParam("pageId") String pageId,
            @PathParam("vbcpEntId") String vbcpEntId,
            Map<String, String> newConfigValue
    ) {
        createRequestContext();
        MacroNameEnum macroKey = pluginService.getMacroName();

        return configurationResource.updateSingleConfig(parameterKey, pageId, vbcpEntId, macroKey, newConfigValue);
    }

    /**
     * Forwards pageId, macroId and the raw macroKeyForConfigs without any pluginService mapping,
     * in the same way as getAllConfigsByMacroId.
     */
    @GET
    @Path("/setVbcpEntId/{macroId}/{macroKeyForConfigs}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response setVbcpEntId(
            @PathParam("pageId") String pageId,
            @PathParam("macroId") String macroId,
            @PathParam("macroKeyForConfigs") String macroKeyForConfigs) {
        createRequestContext();
        return configurationResource.setVbcpEntId(pageId, macroId, macroKeyForConfigs);
    }
}
