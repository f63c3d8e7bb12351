// Stand-in for Atlassian's plugin API (not Atlassian code): an app's vendor and version.
package com.atlassian.plugin;

public class PluginInformation {

    private final String vendorName;
    private final String vendorUrl;
    private final String version;

    public PluginInformation(String vendorName, String vendorUrl, String version) {
        this.vendorName = vendorName;
        this.vendorUrl = vendorUrl;
        this.version = version;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorUrl() {
        return vendorUrl;
    }

    public String getVersion() {
        return version;
    }
}
