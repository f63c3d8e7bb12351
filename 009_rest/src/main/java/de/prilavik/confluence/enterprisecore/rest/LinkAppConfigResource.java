/*
 * Hands the link configuration sent by the client to EnterpriseAppConfigurationService and answers
 * 204 No Content with no body.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import jakarta.ws.rs.core.Response;

/**
 * Stores the link part of the app configuration.
 */
public class LinkAppConfigResource {

    private final EnterpriseAppConfigurationService appConfigurationService;

    public LinkAppConfigResource(EnterpriseAppConfigurationService appConfigurationService) {
        this.appConfigurationService = appConfigurationService;
    }

    /**
     * The config is not checked here before it is stored.
     */
    public Response putConfig(AppConfigResource.LinkConfig config) {
        appConfigurationService.setLinkConfig(config);
        return Response.noContent().build();
    }
}
