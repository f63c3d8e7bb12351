// Stand-in for Atlassian UPM's API (not Atlassian code): the app's licence. This stand-in always answers
// "no licence", and nothing can give it one.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public final class PluginLicenseManager {

    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
