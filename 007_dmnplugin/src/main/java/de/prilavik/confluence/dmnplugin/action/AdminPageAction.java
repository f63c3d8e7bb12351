package de.prilavik.confluence.dmnplugin.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Admin page action whose execute and doDefault both return "success" without further work, and
 * whose validate runs the superclass checks before writing an info log line.
 */
public class AdminPageAction extends ConfluenceActionSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminPageAction.class);
    public AdminPageAction(PluginSettingsFactory pluginSettingsFactory) {
    }

    public String execute() throws Exception {
        // Same string as the SUCCESS result constant of the webwork Action interface.
        return "success";
    }

    public void validate() {
        super.validate();
        LOGGER.info("validate called");
    }

    public String doDefault() throws Exception {
        return "success";
    }
}
