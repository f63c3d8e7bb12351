/*
 * Exposes two read-only license endpoints under /license, the days left until expiry and the
 * license type, each returning LicenseResource's Response unchanged.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.LicenseResource;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Controller for license information
 */
@Path("/license")
public class LicenseController {

  /**
   * Only dependency; both endpoints delegate to it.
   */
  private final LicenseResource licenseResource;

  @Inject
  public LicenseController(final LicenseResource licenseResource) {
    this.licenseResource = licenseResource;
  }

  /**
   * Gets information about license days left
   *
   * @return Response
   */
  @GET
  @Path("/expiryDaysLeft")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getLicenseExpiryDaysLeft() {
    return this.licenseResource.getLicenseExpiryDaysLeft();
  }

  /**
   * Gets the type of the license
   *
   * @return Response
   */
  @GET
  @Path("/licenseType")
  @AnonymousSiteAccess
  @Produces(MediaType.APPLICATION_JSON)
  public Response getLicenseType() {
    // Of the two endpoints only this one carries @AnonymousSiteAccess, since the class itself is
    // not annotated; the expiry endpoint keeps the framework's default access rules.
    return this.licenseResource.getLicenseType();
  }
}
