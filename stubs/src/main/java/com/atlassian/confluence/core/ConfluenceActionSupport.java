// Stand-in for Confluence's API (not Atlassian code): the base of the apps' actions; the host sets the request and the plugin accessor before execute().
package com.atlassian.confluence.core;

import com.atlassian.plugin.PluginAccessor;
import com.opensymphony.webwork.ServletActionContext;

import java.lang.reflect.Proxy;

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

    /** The request as a jakarta request: a view that calls the javax request's method of the same name and parameters. */
    public jakarta.servlet.http.HttpServletRequest getActiveRequest() {
        HttpServletRequest request = getCurrentRequest();
        if (request == null) {
            return null;
        }
        return (jakarta.servlet.http.HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {jakarta.servlet.http.HttpServletRequest.class},
                (proxy, method, args) -> HttpServletRequest.class.getMethod(method.getName(), method.getParameterTypes())
                        .invoke(request, args));
    }
}
