/*
 * Reads the stored general, link and view configuration, flattens each into a string map and
 * answers all three merged as one JSON object.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app configuration the front end needs: the general, link and view settings, defaults included.
 */
public class GlobalAppConfigResource {

    private final EnterpriseAppConfigurationService appConfigurationService;

    public GlobalAppConfigResource(EnterpriseAppConfigurationService appConfigurationService) {
        this.appConfigurationService = appConfigurationService;
    }

    public Response getGlobalAppConfig() {
        // The LinkedHashMap keeps insertion order. Because putAll runs general, then link, then
        // view, a key present in more than one part ends up with the later part's value, so view
        // wins over link and link wins over general.
        Map<String, String> config = new LinkedHashMap<>();
        config.putAll(EnterpriseAppConfigurationService.toMap(appConfigurationService.getGeneralConfig()));
        config.putAll(EnterpriseAppConfigurationService.toMap(appConfigurationService.getLinkConfig()));
        config.putAll(EnterpriseAppConfigurationService.toMap(appConfigurationService.getViewConfig()));
        return Response.ok(config, MediaType.APPLICATION_JSON).build();
    }
}
