/*
 * Passes LicenseService's answers on as JSON bodies with status 200.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.service.LicenseService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * The app's licence as UPM reports it.
 */
public class LicenseResource {

    private final LicenseService licenseService;

    public LicenseResource(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public Response getLicenseExpiryDaysLeft() {
        // The days-left value is handed to the JAX-RS entity provider as it is.
        return Response.ok(licenseService.getLicenseExpiryDaysLeft(), MediaType.APPLICATION_JSON).build();
    }

    public Response getLicenseType() {
        // The type is wrapped in double quotes so that the body is a JSON string literal rather
        // than a bare word.
        return Response.ok("\"" + licenseService.getLicenseType() + "\"", MediaType.APPLICATION_JSON).build();
    }
}
