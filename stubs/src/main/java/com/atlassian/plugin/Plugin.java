// Stand-in for Atlassian's plugin API (not Atlassian code): an installed app.
package com.atlassian.plugin;

/**
 * Plugin is an interface in Atlassian's plugin API, but this stub is a class with fixed values.
 */
public class Plugin {

    private final String key;
    private final String name;
    private final PluginInformation pluginInformation;

    public Plugin(String key, String name, PluginInformation pluginInformation) {
        this.key = key;
        this.name = name;
        this.pluginInformation = pluginInformation;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public PluginInformation getPluginInformation() {
        return pluginInformation;
    }
}
