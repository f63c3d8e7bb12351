/*
 * Confluence action that always succeeds without doing any work. It exposes a web resource key, an
 * image CSS class and a plugin shorthand through getters for its template.
 */
package de.prilavik.confluence.bpmnpluginenterprise.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public class GetStartedAction extends ConfluenceActionSupport {

    private static final String webResourceKey = "de.prilavik.confluence.bpmn-plugin-enterprise.getstarted";
    private static final String imageClass = "vxcp-ent-screenshot-welcome-screen";
    private static final String pluginShorthand = "BPMN";

    /**
     * There is no request handling or state; every call returns success.
     */
    @Override
    public String execute() {
        return "success";
    }

    public static String getPluginShorthand() {
        return pluginShorthand;
    }

    public String getWebResourceKey() {
        return webResourceKey;
    }

    public static String getImageClass() {
        return imageClass;
    }
}
