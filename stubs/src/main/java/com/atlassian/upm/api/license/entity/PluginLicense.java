// Stand-in for Atlassian UPM's API (not Atlassian code): an app licence. The stand-in UPM never has one.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;
import org.joda.time.Period;

public interface PluginLicense {
    String getRawLicense();

    Option<DateTime> getExpiryDate();

    Option<Period> getTimeBeforeExpiry();

    boolean isValid();

    boolean isEvaluation();

    boolean isMaintenanceExpired();
}
