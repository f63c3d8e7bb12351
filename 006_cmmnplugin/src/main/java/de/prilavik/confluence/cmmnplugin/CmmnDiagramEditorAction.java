/*
 * Reads the page id, diagram id and diagram name from the current HTTP request and returns SUCCESS
 * only when all three are present, otherwise ERROR. It then exposes them through getters for the
 * rendered view. The vendor name, vendor URL and version getters look up this plugin's information
 * through an injected PluginAccessor, and each falls back to an empty string when something is
 * missing.
 */
package de.prilavik.confluence.cmmnplugin;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Action for rendering the CMMN diagram editor.
 */
public final class CmmnDiagramEditorAction extends ConfluenceActionSupport
{
    private static final long serialVersionUID = -6639126960241769083L;

    private String pageId;

    private String cmmnDiagramId;

    private String cmmnDiagramName;

    private PluginAccessor pluginAccessor;

    /**
     * Setter injection point: until it is called, getPluginInfo returns null and all three plugin
     * getters return "".
     */
    public void setPluginManager(final PluginAccessor pluginAccessor)
    {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public String execute()
    {
        final HttpServletRequest req = getCurrentRequest();
        // Without a current request there are no parameters to read.
        if(req == null)
        {
            return ERROR;
        }

        this.pageId = req.getParameter("pageId");
        this.cmmnDiagramId = req.getParameter("cmmnDiagramId");
        this.cmmnDiagramName = req.getParameter("cmmnDiagramName");

        // isEmpty counts both an absent parameter (null) and "" as missing. For example,
        // pageId=5&cmmnDiagramId=a with no name yields ERROR.
        if(StringUtils.isEmpty(this.pageId) || StringUtils.isEmpty(this.cmmnDiagramId)
            || StringUtils.isEmpty(this.cmmnDiagramName))
        {
            return ERROR;
        }

        return SUCCESS;
    }

    public String getPageId()
    {
        return this.pageId;
    }

    public String getCmmnDiagramId()
    {
        return this.cmmnDiagramId;
    }

    public String getCmmnDiagramName()
    {
        return this.cmmnDiagramName;
    }

    public String getVendorName()
    {
        final PluginInformation pluginInfo = getPluginInfo();
        if(pluginInfo == null)
        {
            return "";
        }
        // defaultString turns a null field into "", so the view never gets null.
        return StringUtils.defaultString(pluginInfo.getVendorName());
    }

    public String getVendorUrl()
    {
        final PluginInformation pluginInfo = getPluginInfo();
        if(pluginInfo == null)
        {
            return "";
        }
        return StringUtils.defaultString(pluginInfo.getVendorUrl());
    }

    public String getPluginVersion()
    {
        final PluginInformation pluginInfo = getPluginInfo();
        if(pluginInfo == null)
        {
            return "";
        }
        return StringUtils.defaultString(pluginInfo.getVersion());
    }

    /**
     * Returns null when no accessor was injected or no plugin with this key is found. Callers map
     * null to "".
     */
    private PluginInformation getPluginInfo()
    {
        if(this.pluginAccessor == null)
        {
            return null;
        }
        final Plugin plugin = this.pluginAccessor.getPlugin("de.prilavik.confluence.cmmn-plugin");
        if(plugin == null)
        {
            return null;
        }
        return plugin.getPluginInformation();
    }

}
