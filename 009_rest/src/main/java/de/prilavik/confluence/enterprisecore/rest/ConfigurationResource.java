/*
 * Reads and writes the configuration of one diagram macro. A diagram is addressed by page id and
 * vbcpEntId, or by page id and macroId in the macro-id methods. Every read returns the full key
 * set of the defaults. The built-in ConfigurationModel defaults are overridden by the app's
 * general, link and view config, then by the macro's own parameters. Writes accept only keys the
 * defaults know. An unknown diagram or macro gives 404. A page id that is not all digits becomes
 * null before it reaches the configuration service.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.model.ConfigurationModel;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Reads and writes the configuration of one diagram macro; a key the macro does not set takes the app's default.
 */
public class ConfigurationResource {

    private final ConfigurationService configurationService;
    private final EnterpriseAppConfigurationService appConfigurationService;

    public ConfigurationResource(ConfigurationService configurationService,
                                 EnterpriseAppConfigurationService appConfigurationService) {
        this.configurationService = configurationService;
        this.appConfigurationService = appConfigurationService;
    }

    /**
     * @return every configuration key with the app's default: the stored app configuration, else the built-in default
     */
    public Response createDefaultConfigs() {
        // The defaults are rebuilt on each call, so changes to the app config show at once.
        return json(defaults());
    }

    /**
     * @return the same defaults as {@link #createDefaultConfigs()}
     */
    public Response getGlobalConfig() {
        return createDefaultConfigs();
    }

    public Response getDiagramConfig(MacroNameEnum macroName, String pageId, String vbcpEntId) {
        // The configuration service returns null when the diagram is not found, which gives 404.
        return config(configurationService.getDiagramParameters(pageIdOf(pageId), vbcpEntId, macroName));
    }

    public Response getAllConfigsByMacroId(String pageId, String macroId, String macroKeyForConfigs) {
        // The macro key string is turned into the macro's enum before the lookup.
        return config(configurationService.getMacroParameters(pageIdOf(pageId), macroId,
                MacroNameEnum.fromMacroName(macroKeyForConfigs)));
    }

    public Response getSingleConfig(String parameterKey, String pageId, String vbcpEntId, MacroNameEnum macroName) {
        Map<String, String> parameters = configurationService.getDiagramParameters(pageIdOf(pageId), vbcpEntId, macroName);
        // For a missing diagram the map is empty, so every key then answers 404, the same as an
        // unknown key.
        Map<String, String> config = parameters == null ? Map.of() : withDefaults(parameters);
        if (!config.containsKey(parameterKey)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return json(Map.of(parameterKey, config.get(parameterKey)));
    }

    /**
     * Writes the configuration keys of the model into the macro's parameters; other keys are left out.
     */
    public Response updateAllConfigs(String pageId, String vbcpEntId, MacroNameEnum macroName, ConfigurationModel newConfigs) {
        // The model's entries are copied before being filtered. For example, {"foo": "x"} with
        // "foo" not among the default keys writes nothing for foo.
        Map<String, String> parameters = new LinkedHashMap<>(newConfigs);
        parameters.keySet().retainAll(defaults().keySet());
        // false from the update means the diagram was not found, and the result is 404.
        if (!configurationService.updateDiagramParameters(pageIdOf(pageId), vbcpEntId, macroName, parameters)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The answer is re-read from storage, so it shows the stored values merged with the
        // defaults.
        return getDiagramConfig(macroName, pageId, vbcpEntId);
    }

    /**
     * Writes the value the map holds under the key into the macro's parameter of that name.
     */
    public Response updateSingleConfig(String parameterKey, String pageId, String vbcpEntId, MacroNameEnum macroName,
                                       Map<String, String> newConfigValue) {
        // The value must sit in the body under the same name as the path key. For example, key
        // "height" needs a body such as {"height": "200"}. An unknown key, a missing body or a
        // null value gives 400.
        if (!defaults().containsKey(parameterKey) || newConfigValue == null || newConfigValue.get(parameterKey) == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        if (!configurationService.updateDiagramParameters(pageIdOf(pageId), vbcpEntId, macroName,
                Map.of(parameterKey, newConfigValue.get(parameterKey)))) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The answer shows the value as stored, read back the same way a get does.
        return getSingleConfig(parameterKey, pageId, vbcpEntId, macroName);
    }

    /**
     * Gives the macro with this macro id a vbcpEntId if it has none.
     *
     * @return the macro's vbcpEntId
     */
    public Response setVbcpEntId(String pageId, String macroId, String macroKeyForConfigs) {
        MacroNameEnum macroName = MacroNameEnum.fromMacroName(macroKeyForConfigs);
        Map<String, String> parameters = configurationService.getMacroParameters(pageIdOf(pageId), macroId, macroName);
        if (parameters == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // An existing id is returned unchanged, so repeated calls give the same id.
        String vbcpEntId = parameters.get(ConfigurationService.VBCP_ENT_ID);
        if (vbcpEntId == null || vbcpEntId.isEmpty()) {
            // A missing or empty id is replaced by a random UUID, which is stored under the macro
            // id before it is returned.
            vbcpEntId = UUID.randomUUID().toString();
            configurationService.updateMacroParameters(pageIdOf(pageId), macroId, macroName,
                    Map.of(ConfigurationService.VBCP_ENT_ID, vbcpEntId));
        }
        return json(Map.of(ConfigurationService.VBCP_ENT_ID, vbcpEntId));
    }

    /**
     * Only keys that are already built-in defaults change. replace ignores app-config keys that
     * are not defaults. A key found in several sections takes the value of the last one, the view
     * config.
     */
    private Map<String, String> defaults() {
        Map<String, String> defaults = ConfigurationModel.getAllDefaultValues();
        for (Object section : new Object[] {appConfigurationService.getGeneralConfig(),
                appConfigurationService.getLinkConfig(), appConfigurationService.getViewConfig()}) {
            EnterpriseAppConfigurationService.toMap(section).forEach(defaults::replace);
        }
        return defaults;
    }

    private Map<String, String> withDefaults(Map<String, String> parameters) {
        Map<String, String> config = defaults();
        // Only default keys are kept. With defaults {a: 1, b: 2} and parameters {b: 5, c: 9}, the
        // result is {a: 1, b: 5}.
        config.replaceAll((key, value) -> parameters.getOrDefault(key, value));
        return config;
    }

    private Response config(Map<String, String> parameters) {
        // A null parameter map means the diagram or macro was not found.
        return parameters == null ? Response.status(Response.Status.NOT_FOUND).build() : json(withDefaults(parameters));
    }

    private static Response json(Map<String, String> map) {
        return Response.ok(map, MediaType.APPLICATION_JSON).build();
    }

    private static Long pageIdOf(String pageId) {
        // The id must be all digits, or it becomes null. A digit string beyond the range of long
        // makes Long.valueOf throw NumberFormatException.
        return pageId != null && pageId.matches("\\d+") ? Long.valueOf(pageId) : null;
    }
}
