package de.prilavik.confluence.bpmnpluginenterprise.actions;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;

import de.prilavik.confluence.enterprisecore.action.EditorActionService;
import de.prilavik.confluence.enterprisecore.model.Nonce;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * This action acts like a controller to parse our values into our template.
 */
@AnonymousSiteAccess
@Getter
@RequiredArgsConstructor
public final class DiagramEditorAction extends ConfluenceActionSupport {
    // fields that should be parsed to template (velocity)
    private static final String pluginKey = "de.prilavik.confluence.bpmn-plugin-enterprise";
    private static final String appFlag = "BPMN";
    /**
     * Derived from pluginKey, so it reads "de.prilavik.confluence.bpmn-plugin-enterprise.editor".
     */
    private static final String webResourceKey = pluginKey + ".editor";
    private static final String EDIT_REQUEST = "/plugins/bpmn-plugin-enterprise/edit-diagram.action";
    //Services & variables
    private final transient EditorActionService editorActionService;
    private String cspNonce;

    private String spaceKey;
    private String appMode;
    private String fromMode;
    private String pageId;
    private String uniqueId;
    private String diagramVersion;
    private String vbcpEntId;
    private boolean canEdit;
    private String licenseType;
    private String userSettings;

    @Override
    public String execute() {
        final HttpServletRequest request = getActiveRequest();
        if (request == null) return "error";
        // The service gets the request and this action's own path. Its result string becomes the
        // action result, so any outcome it reports is passed through unchanged.
        final String result = this.editorActionService.execute(request, EDIT_REQUEST);
        // The nonce is taken from the same request the service handled.
        this.cspNonce = new Nonce(request).getValue();
        this.appMode = this.editorActionService.getAppMode();
        this.spaceKey = this.editorActionService.getSpaceKey();
        this.fromMode = this.editorActionService.getFromMode();
        this.pageId = this.editorActionService.getPageId();
        this.vbcpEntId = this.editorActionService.getVbcpEntId();
        this.diagramVersion = this.editorActionService.getDiagramVersion();
        this.canEdit = this.editorActionService.isCanEdit();
        this.licenseType = this.editorActionService.getLicenseType();
        this.userSettings = this.editorActionService.getUserSettings();
        // Special, as this.uniqueId is only needed by editor action
        this.uniqueId = this.pageId.concat("-").concat(this.vbcpEntId);
        return result;
    }
    /**
     * Returns the vendor name of the plugin.
     * 
     * @return The vendor name as a string
     */
    public String getVendorName() {
        // Never returns null: a missing plugin, missing info or null vendor name all give "".
        final PluginInformation info = getPluginInfo();
        if (info == null) return "";
        return StringUtils.defaultString(info.getVendorName());
    }

    /**
     * Returns the vendor URL of the plugin.
     * 
     * @return The vendor URL as a string
     */
    public String getVendorUrl() {
        final PluginInformation info = getPluginInfo();
        if (info == null) return "";
        return StringUtils.defaultString(info.getVendorUrl());
    }

    /**
     * Returns the plugin version.
     * 
     * @return The plugin version string
     */
    public String getPluginVersion() {
        final PluginInformation info = getPluginInfo();
        if (info == null) return "";
        return StringUtils.defaultString(info.getVersion());
    }

    /**
     * Helper method to get PluginInformation.
     * 
     * @return PluginInformation object or null if not available
     */
    private PluginInformation getPluginInfo() {
        // Returns null if the accessor or the plugin is absent; each public getter above maps that
        // null to "".
        if (pluginAccessor == null) return null;
        final Plugin plugin = pluginAccessor.getPlugin(pluginKey);
        if (plugin == null) return null;
        return plugin.getPluginInformation();
    }

    public String getAppFlag() {
        return appFlag;
    }

    public String getWebResourceKey() {
        return webResourceKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
