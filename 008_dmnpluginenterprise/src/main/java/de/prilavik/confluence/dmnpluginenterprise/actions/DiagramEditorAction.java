/*
 * Backs the DMN diagram editor page. execute passes the active request and this app's edit-action
 * path to EditorActionService, then copies page, space, mode, version, permission, license and
 * user-settings values from the service into fields the view reads. The plugin's vendor name, URL
 * and version are looked up through the inherited plugin accessor using this plugin's key, and
 * each falls back to an empty string.
 */
package de.prilavik.confluence.dmnpluginenterprise.actions;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;

import de.prilavik.confluence.enterprisecore.action.EditorActionService;
import de.prilavik.confluence.enterprisecore.model.Nonce;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
@AnonymousSiteAccess
public final class DiagramEditorAction extends ConfluenceActionSupport {

  @Getter
  private final transient EditorActionService editorActionService;
  private static final String pluginKey = "de.prilavik.confluence.dmn-plugin-enterprise";
  private static final String appFlag = "DMN";
  private static final String webResourceKey = "de.prilavik.confluence.dmn-plugin-enterprise.editor";
  private static final String EDIT_REQUEST = "/plugins/dmn-plugin-enterprise/edit-diagram.action";

  @Getter
  private String cspNonce;
  @Getter
  private String spaceKey;
  @Getter
  private String appMode;
  @Getter
  private String fromMode;
  @Getter
  private String pageId;
  @Getter
  private String diagramVersion;
  @Getter
  private String vbcpEntId;
  @Getter
  private String uniqueId;
  @Getter
  private boolean canEdit;
  @Getter
  private String licenseType;
  @Getter
  private String userSettings;

  public String execute() {
    final var request = getActiveRequest();
    if (request == null) {
      return ERROR;
    }

    // The service runs first, with the request and the edit path; its result string becomes this
    // action's result, and every getter below is read after it.
    String result = editorActionService.execute(request, EDIT_REQUEST);
    cspNonce = new Nonce(request).getValue();
    appMode = editorActionService.getAppMode();
    spaceKey = editorActionService.getSpaceKey();
    fromMode = editorActionService.getFromMode();
    pageId = editorActionService.getPageId();
    vbcpEntId = editorActionService.getVbcpEntId();
    diagramVersion = editorActionService.getDiagramVersion();
    canEdit = editorActionService.isCanEdit();
    licenseType = editorActionService.getLicenseType();
    userSettings = editorActionService.getUserSettings();
    // Joins page and entity ids with a dash, e.g. pageId "12345" and vbcpEntId "7" give "12345-7";
    // pageId must be non-null here because concat is called on it.
    uniqueId = pageId.concat("-").concat(vbcpEntId);
    return result;
  }

  /**
   * Returns "" when plugin information is unavailable, and StringUtils.defaultString turns a null
   * vendor name into "", so the view never receives null.
   */
  public String getVendorName() {
    final PluginInformation information = getPluginInfo();
    if (information == null) {
      return "";
    }
    return StringUtils.defaultString(information.getVendorName());
  }

  public String getVendorUrl() {
    final PluginInformation information = getPluginInfo();
    if (information == null) {
      return "";
    }
    return StringUtils.defaultString(information.getVendorUrl());
  }

  public String getPluginVersion() {
    final PluginInformation information = getPluginInfo();
    if (information == null) {
      return "";
    }
    return StringUtils.defaultString(information.getVersion());
  }

  /**
   * Returns null if no plugin accessor was injected or no plugin is registered under pluginKey;
   * the public getters map that null to "".
   */
  private PluginInformation getPluginInfo() {
    if (pluginAccessor == null) {
      return null;
    }
    final Plugin plugin = pluginAccessor.getPlugin(pluginKey);
    if (plugin == null) {
      return null;
    }
    return plugin.getPluginInformation();
  }

  /**
   * @return String: unique String that can be used to distinguish between the different apps.
   */
  public String getAppFlag() {
    return appFlag;
  }

  /**
   * To be used inside editor js/css
   *
   * @return String: unique String as defined inside atlassian-plugin.xml
   */
  public String getWebResourceKey() {
    return webResourceKey;
  }

  /**
   * @return String: unique String as defined inside atlassian-plugin.xml
   */
  public String getPluginKey() {
    return pluginKey;
  }

}
