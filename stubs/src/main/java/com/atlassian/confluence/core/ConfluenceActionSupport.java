// Stand-in for Confluence's API (not Atlassian code): the base of the apps' actions; the host sets the request and the plugin accessor before execute().
package com.atlassian.confluence.core;

import com.atlassian.plugin.PluginAccessor;
import com.opensymphony.webwork.ServletActionContext;

import javax.servlet.http.HttpServletRequest;

public class ConfluenceActionSupport {

    public static final String SUCCESS = "success";
    public static final String ERROR = "error";

    protected PluginAccessor pluginAccessor;

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public String execute() throws Exception {
        return SUCCESS;
    }

    public void validate() {
    }

    public HttpServletRequest getCurrentRequest() {
        return ServletActionContext.getRequest();
    }
}
