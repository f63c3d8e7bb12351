// Stand-in for WebWork as Confluence ships it (not its code): the request of the running action.
package com.opensymphony.webwork;

import javax.servlet.http.HttpServletRequest;

public final class ServletActionContext {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private ServletActionContext() {
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void setRequest(HttpServletRequest request) {
        if (request == null) {
            REQUEST.remove();
        } else {
            REQUEST.set(request);
        }
    }
}
