/*
 * Hands the view configuration sent by the client to EnterpriseAppConfigurationService and answers
 * 204 No Content with no body.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.core.Response;

/**
 * Stores the view part of the app configuration.
 */
public class ViewAppConfigResource {

    private final EnterpriseAppConfigurationService appConfigurationService;

    public ViewAppConfigResource(EnterpriseAppConfigurationService appConfigurationService) {
        this.appConfigurationService = appConfigurationService;
    }

    /**
     * The config is not checked here before it is stored.
     */
    public Response putConfig(AppConfigResource.ViewConfig config) {
        appConfigurationService.setViewConfig(config);
        return Response.noContent().build();
    }
}
