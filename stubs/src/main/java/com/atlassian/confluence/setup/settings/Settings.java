// Stand-in for Confluence's API (not Atlassian code): the site-wide settings.
package com.atlassian.confluence.setup.settings;

public class Settings {

    private volatile String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
