/*
 * Registers the CMMN app with the host: the plugin data and i18n texts first, then one diagram
 * macro and one editor action with success and error templates.
 */
package de.prilavik.confluence.cmmnplugin;

import java.util.Map;

import standin.confluence.App;
import standin.confluence.Host;

/**
 * Installs the CMMN app in the host: its plugin information, i18n texts, the CMMN diagram macro and the editor action.
 */
public class CmmnPluginStart implements App {

    public static final String PLUGIN_KEY = "de.prilavik.confluence.cmmn-plugin";
    public static final String MACRO_NAME = "vccp-macro";
    public static final String EDITOR_ACTION = "/plugins/cmmn-plugin/edit-diagram.action";

    @Override
    public void install(final Host host) {
        host.addPlugin(PLUGIN_KEY, "CMMN Modeler for Confluence", "Prilavik", "https://www.prilavik.de", "1.0.0-SNAPSHOT");
        host.addI18n("i18n/cmmn-plugin.properties");

        // The macro is given the host's i18n resolver by setter before it is registered.
        final CmmnModelerMacro macro = new CmmnModelerMacro();
        macro.setI18NResolver(host.getI18nResolver());
        host.addMacro(MACRO_NAME, macro);

        // The supplier builds a new action on each call and sets the plugin accessor before
        // returning it.
        host.addAction(EDITOR_ACTION, () -> {
            final CmmnDiagramEditorAction action = new CmmnDiagramEditorAction();
            action.setPluginManager(host.getPluginAccessor());
            return action;
        }, Map.of("success", "templates/cmmn-diagram-editor.vm", "error", "templates/cmmn-diagram-editor-error.vm"));
    }
}
