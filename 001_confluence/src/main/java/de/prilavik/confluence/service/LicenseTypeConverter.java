/*
 * Maps the app's UPM license to a LicenseTypeEnum name, checking the states in a fixed order so
 * that the first match wins.
 */
package de.prilavik.confluence.service;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import de.prilavik.confluence.model.LicenseTypeEnum;

/**
 * Converts the app's license state in UPM into one of the {@link LicenseTypeEnum} values.
 */
public class LicenseTypeConverter {

    private final PluginLicenseManager pluginLicenseManager;

    public LicenseTypeConverter(final PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public String getConvertedLicenseType() {
        final Option<PluginLicense> license = pluginLicenseManager.getLicense();
        // A missing license and an invalid one both give INVALID, and get() is only reached after
        // isDefined() is true.
        if (!license.isDefined() || !license.get().isValid()) {
            return LicenseTypeEnum.INVALID.toString();
        }
        // Evaluation is checked before maintenance expiry, so an evaluation license whose
        // maintenance has expired reports EVAL.
        if (license.get().isEvaluation()) {
            return LicenseTypeEnum.EVAL.toString();
        }
        if (license.get().isMaintenanceExpired()) {
            return LicenseTypeEnum.MAINTENANCE_EXPIRED.toString();
        }
        return LicenseTypeEnum.VALID.toString();
    }
}
