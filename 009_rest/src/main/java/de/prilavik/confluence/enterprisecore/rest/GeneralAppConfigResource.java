/*
 * Hands the general configuration sent by the client to EnterpriseAppConfigurationService and
 * answers 204 No Content with no body.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.core.Response;

/**
 * Stores the general part of the app configuration.
 */
public class GeneralAppConfigResource {

    private final EnterpriseAppConfigurationService appConfigurationService;

    public GeneralAppConfigResource(EnterpriseAppConfigurationService appConfigurationService) {
        this.appConfigurationService = appConfigurationService;
    }

    /**
     * The config is not checked here before it is stored.
     */
    public Response putConfig(AppConfigResource.GeneralConfig config) {
        appConfigurationService.setGeneralConfig(config);
        return Response.noContent().build();
    }
}
