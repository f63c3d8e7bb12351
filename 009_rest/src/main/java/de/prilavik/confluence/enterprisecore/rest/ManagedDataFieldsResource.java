/*
 * Probes Managed Data Fields' licence-type REST path on the site's own base URL and answers a JSON
 * true only when that request returns HTTP 200.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.setup.settings.SettingsManager;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Tells whether the Managed Data Fields app answers on the site.
 */
public class ManagedDataFieldsResource {

    /**
     * Appended to the global base URL to form the probe address.
     */
    private static final String MDF_LICENSE_TYPE = "/rest/managed-data-fields/1.0/license/licenseType";

    private final SettingsManager settingsManager;

    public ManagedDataFieldsResource(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    /**
     * @return true while Managed Data Fields answers its licence-type request on the site's base URL
     */
    public Response isMDFAlive() {
        boolean alive;
        try {
            // The 5-second request timeout keeps a hanging app from holding up the caller for
            // long.
            HttpRequest request = HttpRequest.newBuilder(URI.create(
                    settingsManager.getGlobalSettings().getBaseUrl() + MDF_LICENSE_TYPE)).timeout(Duration.ofSeconds(5)).build();
            // The body is discarded because only the status matters. HttpClient.newHttpClient does
            // not follow redirects, so a 3xx answer also counts as not alive.
            alive = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
        } catch (IOException | IllegalArgumentException e) {
            alive = false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up still sees the interruption.
            Thread.currentThread().interrupt();
            alive = false;
        }
        return Response.ok(alive, MediaType.APPLICATION_JSON).build();
    }
}
