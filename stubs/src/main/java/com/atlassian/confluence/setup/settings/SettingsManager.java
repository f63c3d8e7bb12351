// Stand-in for Confluence's API (not Atlassian code): the site's settings; here its base URL, set by the host when it starts.
package com.atlassian.confluence.setup.settings;

public class SettingsManager {

    private final Settings globalSettings = new Settings();

    public Settings getGlobalSettings() {
        return globalSettings;
    }
}
