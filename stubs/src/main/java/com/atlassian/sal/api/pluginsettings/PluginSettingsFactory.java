// Stand-in for Atlassian SAL's API (not Atlassian code): where apps keep their settings.
package com.atlassian.sal.api.pluginsettings;

public class PluginSettingsFactory {
}
