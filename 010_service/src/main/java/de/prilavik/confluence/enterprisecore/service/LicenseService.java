package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;
import org.joda.time.Days;

import org.springframework.stereotype.Component;

/**
 * The app's licence as UPM reports it.
 */
@Component
public class LicenseService {

    private final PluginLicenseManager pluginLicenseManager;

    public LicenseService(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    /**
     * @return VALID, EVAL, MAINTENANCE_EXPIRED or INVALID (no licence, or one UPM does not accept)
     */
    public String getLicenseType() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        if (!license.isDefined() || !license.get().isValid()) {
            return "INVALID";
        }
        if (license.get().isEvaluation()) {
            return "EVAL";
        }
        return license.get().isMaintenanceExpired() ? "MAINTENANCE_EXPIRED" : "VALID";
    }

    /**
     * @return the days until the licence expires; 0 without a licence or an expiry date, or when it has expired
     */
    public int getLicenseExpiryDaysLeft() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        if (!license.isDefined() || !license.get().getExpiryDate().isDefined()) {
            return 0;
        }
        return Math.max(0, Days.daysBetween(DateTime.now(), license.get().getExpiryDate().get()).getDays());
    }
}
