/*
 * Reports the add-on's license state in two ways. A plain servlet GET writes the raw license text.
 * JAX-RS methods under /license return the formatted expiry date, the whole days left and the
 * license type. The date and days methods read the license afresh from PluginLicenseManager on
 * every call, checking isDefined before get. getLicenseType delegates to a LicenseTypeConverter
 * built on the same manager. When no license is present, the JAX-RS endpoints answer 204 with a
 * fallback body instead of an error status.
 */
package de.prilavik.confluence.rest;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.google.gson.Gson;

import de.prilavik.confluence.service.LicenseTypeConverter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Scanned
@Path("/license")
public class LicenseServlet extends HttpServlet {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseServlet.class);

    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;
    private final LicenseTypeConverter licenseTypeConverter;

    @Inject
    public LicenseServlet(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        // The converter receives the same license manager, so the type endpoint reports on the
        // same license as the other methods.
        this.licenseTypeConverter = new LicenseTypeConverter(pluginLicenseManager);
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        final PrintWriter w = resp.getWriter();
        // Writes the raw license text, or a fixed notice when none is installed. Closing the
        // writer afterwards ends the response body.
        if (pluginLicenseManager.getLicense().isDefined()) {
            w.println(((PluginLicense) pluginLicenseManager.getLicense().get()).getRawLicense());
        } else {
            w.println("License missing!");
        }
        w.close();
    }

    /**
     * Slices fixed character positions out of the expiry value's toString text: 5–8 as year, 10–11
     * as month, 13–14 as day and 16–23 as time. Positions 5–23 reading YYYY-MM-DDThh:mm:ss become
     * DD.MM.YYYY / hh:mm:ss. A text shorter than 24 characters makes substring throw. Returns null
     * when no license is installed.
     */
    private String _getLicenseExpiryDate() {
        if (pluginLicenseManager.getLicense().isDefined()) {
            String licenseExpiryDate = ((PluginLicense) pluginLicenseManager.getLicense().get()).getExpiryDate().toString();
            String year = licenseExpiryDate.substring(5, 9);
            String month = licenseExpiryDate.substring(10, 12);
            String day = licenseExpiryDate.substring(13, 15);
            String time = licenseExpiryDate.substring(16, 24);
            String formattedLicenseExpiryDate = day + '.' + month + '.' + year + ' ' + '/' + ' ' + time;
            return formattedLicenseExpiryDate;
        }
        return null;
    }

    @GET
    @Path("/expiryDate")
    @Produces("application/json")
    @AnonymousAllowed
    public Response getLicenseExpiryDate() {
        String formattedLicenseExpiryDate = _getLicenseExpiryDate();
        if (formattedLicenseExpiryDate != null) {
            return Response.status(Response.Status.OK).entity(formattedLicenseExpiryDate).build();
        }
        // HTTP defines 204 as carrying no content, so clients should not rely on receiving the NO
        // LICENSE text.
        return Response.status(Response.Status.NO_CONTENT).entity("NO LICENSE").build();
    }

    @GET
    @Path("/expiryDaysLeft")
    @Produces("application/json")
    @AnonymousAllowed
    public Response getLicenseExpiryDaysLeft() {
        if (pluginLicenseManager.getLicense().isDefined()) {
            Period period = (Period) ((PluginLicense) pluginLicenseManager.getLicense().get()).getTimeBeforeExpiry().get();
            Interval interval = null;
            try {
                // Joda's Interval throws IllegalArgumentException when its end lies before its
                // start. So an expiry already passed lands in the catch and reports 0 with status
                // 204.
                interval = new Interval(new Instant(), ((DateTime) ((PluginLicense) pluginLicenseManager.getLicense().get()).getExpiryDate().get()).toInstant());
            } catch (IllegalArgumentException e) {
                return Response.status(Response.Status.NO_CONTENT).entity(String.valueOf(0)).build();
            }

            // getStandardDays truncates whole days. For example, 47 hours left gives 1, and
            // anything under 24 hours gives 0 with status 200.
            long leftDays = interval.toDuration().getStandardDays();
            return Response.status(Response.Status.OK).entity(String.valueOf(leftDays)).build();
        }
        return Response.status(Response.Status.NO_CONTENT).entity(String.valueOf(0)).build();
    }

    @GET
    @Path("/licenseType")
    @AnonymousAllowed
    @Produces("application/json")
    public Response getLicenseType() {
        // Gson encodes the string as a JSON string literal, adding quotes and escapes. A null type
        // becomes the text null.
        String licenseType = licenseTypeConverter.getConvertedLicenseType();
        Gson gson = new Gson();
        String json = gson.toJson(licenseType);
        return Response.status(Response.Status.OK).entity(json).build();
    }

}
