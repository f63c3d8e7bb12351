/*
 * Backs the modeler page. execute reads the page id, table id and table name from the current HTTP
 * request and URL-decodes the last two as UTF-8. It returns ERROR when there is no request or any
 * of the three values is null or empty, and SUCCESS otherwise. The getters then expose these
 * values, together with the vendor name, vendor URL and version read from the plugin's own
 * metadata.
 */
package de.prilavik.confluence.dmnplugin;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.opensymphony.webwork.ServletActionContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * The Action to render the dmn-plugin modeler's page.
 */
public final class DmnTableEditorAction extends ConfluenceActionSupport {

    private static final long serialVersionUID = -4581606229094002026L;

    private String pageId;
    private String dmnTableId;
    private String dmnTableName;
    private PluginAccessor pluginAccessor;

    public void setPluginManager(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public String execute() throws UnsupportedEncodingException {
        final HttpServletRequest request = ServletActionContext.getRequest();

        if (request == null) {
            return ERROR;
        }

        this.pageId = request.getParameter("pageId");

        String dmnTableIdEncoded = request.getParameter("dmnTableId");
        // Decoding turns "%20" and "+" into spaces, so "Credit%20Check" becomes "Credit Check";
        // the page id is taken exactly as sent.
        this.dmnTableId = dmnTableIdEncoded == null ? null : URLDecoder.decode(dmnTableIdEncoded, "UTF-8");

        String dmnTableNameEncoded = request.getParameter("dmnTableName");
        this.dmnTableName = dmnTableNameEncoded == null ? null : URLDecoder.decode(dmnTableNameEncoded, "UTF-8");

        // isEmpty covers both null and "", so a missing parameter and an empty one both end in
        // ERROR.
        if (StringUtils.isEmpty(this.pageId) || StringUtils.isEmpty(this.dmnTableId)
                || StringUtils.isEmpty(this.dmnTableName)) {
            return ERROR;
        }

        return SUCCESS;
    }

    public String getPageId() {
        return this.pageId;
    }

    public String getDmnTableId() {
        return dmnTableId;
    }

    public String getDmnTableName() {
        return dmnTableName;
    }

    /**
     * Returns "" rather than null when the accessor is unset, the plugin is not found or the field
     * itself is null.
     */
    public String getVendorName() {
        PluginInformation info = getPluginInfo();
        if (info == null) {
            return "";
        }

        return StringUtils.defaultString(info.getVendorName());
    }

    public String getVendorUrl() {
        PluginInformation info = getPluginInfo();
        if (info == null) {
            return "";
        }

        return StringUtils.defaultString(info.getVendorUrl());
    }

    public String getPluginVersion() {
        PluginInformation info = getPluginInfo();
        if (info == null) {
            return "";
        }

        return StringUtils.defaultString(info.getVersion());
    }

    /**
     * Looks the plugin up by its key on every call; null means no information is available.
     */
    private PluginInformation getPluginInfo() {
        if (this.pluginAccessor == null) {
            return null;
        }
        Plugin plugin = this.pluginAccessor.getPlugin("de.prilavik.confluence.dmn-plugin");
        if (plugin == null) {
            return null;
        }
        return plugin.getPluginInformation();
    }
}
