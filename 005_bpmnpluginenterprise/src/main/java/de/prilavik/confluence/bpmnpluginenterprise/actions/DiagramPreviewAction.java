package de.prilavik.confluence.bpmnpluginenterprise.actions;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;

import de.prilavik.confluence.enterprisecore.action.PreviewActionService;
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
public final class DiagramPreviewAction extends ConfluenceActionSupport {
    // fields that should be parsed to template (velocity)
    private static final String pluginKey = "de.prilavik.confluence.bpmn-plugin-enterprise";
    private static final String appFlag = "BPMN";
    /**
     * Reads "de.prilavik.confluence.bpmn-plugin-enterprise.preview", from pluginKey.
     */
    private static final String webResourceKey = pluginKey + ".preview";
    private final transient PreviewActionService previewActionService;

    private String cspNonce;
    private String pageId;
    private String licenseType;
    private String shownVersion;
    private String vbcpEntId;

    private boolean canEditPage;

    /**
     * Once a request exists this always returns "success", whatever the service did.
     */
    public String execute() {
        final HttpServletRequest request = getActiveRequest();
        if (request == null)
            return "error";
        // Runs before the getters below, which copy the values out only after this call.
        this.previewActionService.execute(request);

        this.cspNonce = new Nonce(request).getValue();
        this.pageId = this.previewActionService.getPageId();
        this.vbcpEntId = this.previewActionService.getVbcpEntId();
        this.canEditPage = this.previewActionService.isCanEdit();
        this.licenseType = this.previewActionService.getLicenseType();
        this.shownVersion = this.previewActionService.getShownAttachmentVersion();
        return "success";
    }

    /**
     * Returns the vendor name of the plugin.
     * 
     * @return The vendor name as a string
     */
    public String getVendorName() {
        // Never returns null; any missing link in the lookup yields "".
        final PluginInformation info = getPluginInfo();
        if (info == null)
            return "";
        return StringUtils.defaultString(info.getVendorName());
    }

    /**
     * Returns the vendor URL of the plugin.
     * 
     * @return The vendor URL as a string
     */
    public String getVendorUrl() {
        final PluginInformation info = getPluginInfo();
        if (info == null)
            return "";
        return StringUtils.defaultString(info.getVendorUrl());
    }

    /**
     * Returns the plugin version.
     * 
     * @return The plugin version string
     */
    public String getPluginVersion() {
        final PluginInformation info = getPluginInfo();
        if (info == null)
            return "";
        return StringUtils.defaultString(info.getVersion());
    }

    /**
     * Helper method to get PluginInformation.
     * 
     * @return PluginInformation object or null if not available
     */
    private PluginInformation getPluginInfo() {
        // Null here, or a missing plugin, makes every public info getter return "".
        if (pluginAccessor == null)
            return null;
        final Plugin plugin = pluginAccessor.getPlugin(pluginKey);
        if (plugin == null)
            return null;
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
