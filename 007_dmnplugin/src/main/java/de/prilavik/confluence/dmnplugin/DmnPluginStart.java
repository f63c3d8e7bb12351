/*
 * Connects the DMN app's parts to the host when install is called. The macro is given the host's
 * i18n resolver before it is registered. Each action is registered with a supplier and a map from
 * result name to Velocity template, so every instance the host builds comes with its dependencies
 * set. The migration resource is given a service wired to the host's XHTML content, page manager
 * and permission manager. The public constants are also used by the tests to build request paths.
 */
package de.prilavik.confluence.dmnplugin;

import de.prilavik.confluence.dmnplugin.action.AdminPageAction;
import de.prilavik.confluence.dmnplugin.rest.Migration;
import de.prilavik.confluence.dmnplugin.service.MigrationServiceImpl;

import java.util.Map;

import standin.confluence.App;
import standin.confluence.Host;

/**
 * Installs the free DMN app in the host: its plugin information, i18n texts, the DMN table macro, the table editor and
 * admin page actions and the macro migration REST resource.
 */
public class DmnPluginStart implements App {

    public static final String PLUGIN_KEY = "de.prilavik.confluence.dmn-plugin";
    /**
     * Name under which pages store the free macro. Migration renames this to and from
     * vdcp-macro-enterprise.
     */
    public static final String MACRO_NAME = "vdcp-macro";
    /**
     * Tests reach these resources under /rest/dmn-plugin/1.0/.
     */
    public static final String REST_PATH = "dmn-plugin";
    public static final String EDITOR_ACTION = "/plugins/dmn-plugin/edit-diagram.action";
    public static final String ADMIN_ACTION = "/admin/plugins/dmn-plugin/admin.action";

    @Override
    public void install(final Host host) {
        host.addPlugin(PLUGIN_KEY, "DMN Modeler for Confluence", "Prilavik", "https://www.prilavik.de", "1.0.0-SNAPSHOT");
        host.addI18n("i18n/dmn-plugin.properties");

        // The resolver is set before addMacro so the registered macro already has it.
        final DmnModelerMacro macro = new DmnModelerMacro();
        macro.setI18NResolver(host.getI18nResolver());
        host.addMacro(MACRO_NAME, macro);

        // The supplier sets the plugin accessor on each editor action it builds. The editor shows
        // plugin vendor and version, as the tests check.
        host.addAction(EDITOR_ACTION, () -> {
            final DmnTableEditorAction action = new DmnTableEditorAction();
            action.setPluginManager(host.getPluginAccessor());
            return action;
        }, Map.of("success", "templates/dmn-table-editor.vm", "error", "templates/dmn-table-editor-error.vm"));
        // The admin action gets only a success template and is built with the host's plugin
        // settings factory.
        host.addAction(ADMIN_ACTION, () -> new AdminPageAction(host.getPluginSettingsFactory()),
                Map.of("success", "templates/dmn-admin-page.vm"));

        host.addRestResources(REST_PATH,
                new Migration(new MigrationServiceImpl(host.getXhtmlContent(), host.getPageManager(),
                        host.getPermissionManager())));
    }
}
