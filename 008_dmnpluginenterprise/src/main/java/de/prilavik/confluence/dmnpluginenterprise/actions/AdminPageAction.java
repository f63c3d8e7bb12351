/*
 * Backs the DMN app's admin page. On execute it rejects calls that have no active request, derives
 * a CSP nonce from the request, runs AdminPageActionService, and then copies each setting the
 * service exposes into a String field that the page reads through Lombok getters. doDefault
 * returns SUCCESS without loading anything, so every setting field keeps its empty-string default.
 * Static constants identify the plugin, its shorthand and the admin-page web resource.
 */
package de.prilavik.confluence.dmnpluginenterprise.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import de.prilavik.confluence.enterprisecore.action.AdminPageActionService;
import de.prilavik.confluence.enterprisecore.model.Nonce;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class AdminPageAction extends ConfluenceActionSupport {

  @Getter
  private final SettingServiceImpl settingService;
  @Getter
  private final EnterpriseAppConfigurationService appConfigurationService;
  /**
   * Marked transient, so Java serialization of the action skips this service reference.
   */
  @Getter
  private final transient AdminPageActionService adminPageActionService;

  /**
   * These constants are exposed through the getters at the end of the class; the plugin key and
   * shorthand getters are static, while the web-resource key getter is an instance method.
   */
  private static final String webResourceKey = "de.prilavik.confluence.dmn-plugin-enterprise.admin-page";
  private static final String pluginShorthand = "DMN";
  private static final String pluginKey = "de.prilavik.confluence.dmn-plugin-enterprise";

  @Getter
  private String cspNonce;

  /**
   * Settings are held as Strings that default to "" rather than null, so a template that reads
   * them before execute runs, or after doDefault, gets an empty value.
   */
  @Getter
  private String whitelistEnabled = "";

  //////////////////////////////////////////////
  // General settings
  //////////////////////////////////////////////
  @Getter
  private String showWelcomeScreenEnabled = "";
  @Getter
  private String showDocumentationEnabled = "";
  @Getter
  private String commentedSavingEnabled = "";
  @Getter
  private String saveZoomPositionEnabled = "";
  @Getter
  private String showEmbeddedCommentsEnabled = "";
  @Getter
  private String showEnablePrilavikNewsEnabled = "";

  //////////////////////////////////////////////
  // Jump mode specific settings
  //////////////////////////////////////////////
  @Getter
  private String showBpmnLinksEnabled = "";
  @Getter
  private String showDmnLinksEnabled = "";
  @Getter
  private String showConfluenceAttachmentLinksEnabled = "";
  @Getter
  private String showConfluencePageLinksEnabled = "";
  @Getter
  private String showExternalContentLinksEnabled = "";
  @Getter
  private String showMdfInstanceLinksEnabled = "";
  @Getter
  private String showJiraIssueLinksEnabled = "";

  //////////////////////////////////////////////
  // Embed mode specific settings
  //////////////////////////////////////////////

  @Getter
  private String showBpmnInTabEnabled = "";
  @Getter
  private String showDmnInTabEnabled = "";
  @Getter
  private String showJiraIssuesInTabEnabled = "";
  @Getter
  private String viewerHeight = "";
  @Getter
  private String diagramBackgroundColor = "";
  @Getter
  private String loadImageInViewer = "";
  @Getter
  private String showMaximalHeightEnabled = "";
  @Getter
  private String enableCustomViewerHeightEnabled = "";
  @Getter
  private String showBpmnJsPanelEnabled = "";
  @Getter
  private String viewerHeightInputEnabled = "";

  /**
   * Returns ERROR, leaving all fields at their defaults, when no request is active; otherwise it
   * fills the fields and returns SUCCESS whatever the service call did.
   */
  public String execute() throws Exception {
    final var request = getActiveRequest();
    if (request == null) {
      return ERROR;
    }
    cspNonce = new Nonce(request).getValue();

    // Called with null, and its return value is not used; every getter below is read only after
    // this call, so it stays ahead of them.
    adminPageActionService.execute(null);

    // Each assignment copies one service value as is; a new setting shown on the page needs a
    // field with @Getter plus an assignment in this method.
    whitelistEnabled = adminPageActionService.getWhitelistEnabled();

    //////////////////////////////////////////////
    // General settings
    //////////////////////////////////////////////
    showWelcomeScreenEnabled = adminPageActionService.getShowWelcomeScreenEnabled();
    showDocumentationEnabled = adminPageActionService.getShowDocumentationEnabled();
    commentedSavingEnabled = adminPageActionService.getCommentedSavingEnabled();
    saveZoomPositionEnabled = adminPageActionService.getSaveZoomPositionEnabled();
    showEmbeddedCommentsEnabled = adminPageActionService.getShowEmbeddedCommentsEnabled();
    showEnablePrilavikNewsEnabled = adminPageActionService.getShowEnablePrilavikNewsEnabled();

    //////////////////////////////////////////////
    // Jump mode specific settings
    //////////////////////////////////////////////
    showBpmnLinksEnabled = adminPageActionService.getShowBpmnLinksEnabled();
    showDmnLinksEnabled = adminPageActionService.getShowDmnLinksEnabled();
    showConfluenceAttachmentLinksEnabled = adminPageActionService.getShowConfluenceAttachmentLinksEnabled();
    showConfluencePageLinksEnabled = adminPageActionService.getShowConfluencePageLinksEnabled();
    showExternalContentLinksEnabled = adminPageActionService.getShowExternalContentLinksEnabled();
    showMdfInstanceLinksEnabled = adminPageActionService.getShowMdfInstanceLinksEnabled();
    showJiraIssueLinksEnabled = adminPageActionService.getShowJiraIssueLinksEnabled();

    //////////////////////////////////////////////
    // Embed mode specific settings
    //////////////////////////////////////////////
    showBpmnInTabEnabled = adminPageActionService.getShowBpmnInTabEnabled();
    showDmnInTabEnabled = adminPageActionService.getShowDmnInTabEnabled();
    showJiraIssuesInTabEnabled = adminPageActionService.getShowJiraIssuesInTabEnabled();
    viewerHeight = adminPageActionService.getViewerHeight();
    diagramBackgroundColor = adminPageActionService.getDiagramBackgroundColor();
    loadImageInViewer = adminPageActionService.getLoadImageInViewer();
    showMaximalHeightEnabled = adminPageActionService.getShowMaximalHeightEnabled();
    enableCustomViewerHeightEnabled = adminPageActionService.getEnableCustomViewerHeightEnabled();
    showBpmnJsPanelEnabled = adminPageActionService.getShowBpmnJsPanelEnabled();
    viewerHeightInputEnabled = adminPageActionService.getViewerHeightInputEnabled();

    return SUCCESS;
  }

  /**
   * Adds only an info log on top of the inherited validation.
   */
  @Override
  public void validate() {
    super.validate();
    log.info("validate called");
  }

  /**
   * Returns SUCCESS with no request check, nonce or settings load, so cspNonce stays null and
   * every setting stays "".
   */
  public String doDefault() {
    return SUCCESS;
  }

  /**
   * @return String: short name of this app
   */
  public static String getPluginShorthand() {
    return pluginShorthand;
  }

  /**
   * To be used inside admin-page js/css
   *
   * @return String: unique String as defined inside atlassian-plugin.xml
   */
  public String getWebResourceKey() {
    return webResourceKey;
  }

  /**
   * @return String: unique String as defined inside atlassian-plugin.xml
   */
  public static String getPluginKey() {
    return pluginKey;
  }
}
