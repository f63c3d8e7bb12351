/*
 * Reads and writes the two Bitbucket fields, client id and base URL, of the single app Config kept
 * by the configuration service. getConfig returns only those two fields as JSON. putConfig and
 * deleteConfig both go through store, which loads the whole Config, changes the two fields and
 * writes it all back. deleteConfig stores null in both fields.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and stores the Bitbucket part of the app configuration.
 */
public class BitbucketResource {

    private final EnterpriseAppConfigurationService appConfigurationService;

    public BitbucketResource(EnterpriseAppConfigurationService appConfigurationService) {
        this.appConfigurationService = appConfigurationService;
    }

    public Response getConfig() {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        Map<String, String> bitbucket = new LinkedHashMap<>();
        // After deleteConfig these values are null, and the map then carries null values.
        bitbucket.put("bitbucketClientId", config.getBitbucketClientId());
        bitbucket.put("bitbucketBaseUrl", config.getBitbucketBaseUrl());
        return Response.ok(bitbucket, MediaType.APPLICATION_JSON).build();
    }

    public Response putConfig(AppConfigResource.Config newConfig) {
        // Whatever the body's getters return, including null, replaces the stored values.
        store(newConfig.getBitbucketClientId(), newConfig.getBitbucketBaseUrl());
        return Response.noContent().build();
    }

    public Response deleteConfig() {
        store(null, null);
        return Response.noContent().build();
    }

    private void store(String clientId, String baseUrl) {
        // The stored Config is re-read so that only the two Bitbucket fields change and every
        // other field keeps its stored value.
        AppConfigResource.Config config = appConfigurationService.getConfig();
        config.setBitbucketClientId(clientId);
        config.setBitbucketBaseUrl(baseUrl);
        appConfigurationService.setConfig(config);
    }
}
