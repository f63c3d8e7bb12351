// Stand-in for Atlassian SAL's API (not Atlassian code): where apps keep their settings, site-wide or per key (a space key), in memory.
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginSettingsFactory {

    private final PluginSettings globalSettings = new PluginSettings();
    private final Map<String, PluginSettings> settingsByKey = new ConcurrentHashMap<>();

    public PluginSettings createGlobalSettings() {
        return globalSettings;
    }

    public PluginSettings createSettingsForKey(String key) {
        return key == null ? globalSettings : settingsByKey.computeIfAbsent(key, k -> new PluginSettings());
    }
}
