/*
 * Confluence action behind an admin page. On execute it builds a CSP nonce from the active
 * request, has AdminPageActionService run with the global BPMN elements config service, then
 * copies that service's settings into string fields and maps. Lombok getters expose those fields
 * to the page template, and static getters expose the constants. Settings stay at their defaults
 * if no request is active or if doDefault runs instead of execute.
 */
package de.prilavik.confluence.bpmnpluginenterprise.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import de.prilavik.confluence.enterprisecore.action.AdminPageActionService;
import de.prilavik.confluence.enterprisecore.model.Nonce;
import de.prilavik.confluence.enterprisecore.service.BpmnElementsGlobalConfigService;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The generated constructor takes the four final services in field order; the mutable setting
 * fields are not constructor arguments, and every instance field gets a getter.
 */
@Slf4j
@Getter
@RequiredArgsConstructor
public class AdminPageAction extends ConfluenceActionSupport {
    //Constants
    private static final String webResourceKey = "de.prilavik.confluence.bpmn-plugin-enterprise.admin-page";
    private static final String pluginShorthand = "BPMN";
    private static final String pluginKey = "de.prilavik.confluence.bpmn-plugin-enterprise";
    //Services
    private final SettingServiceImpl settingService;
    private final EnterpriseAppConfigurationService appConfigurationService;
    /**
     * Marked transient so Java serialization of the action skips these services.
     */
    private final transient BpmnElementsGlobalConfigService bpmnElementsGlobalConfigService;
    private final transient AdminPageActionService adminPageActionService;
    //Variables
    private String cspNonce;

    /**
     * The template sees an empty string rather than null until execute assigns these.
     */
    private String whitelistEnabled = "";
    private String showWelcomeScreenEnabled = "";
    private String showDocumentationEnabled = "";
    private String commentedSavingEnabled = "";
    private String saveZoomPositionEnabled = "";
    private String showEmbeddedCommentsEnabled = "";
    private String showSubprocessDrilldownEnabled = "";
    private String showEnablePrilavikNewsEnabled = "";

    private String showBpmnLinksEnabled = "";
    private String showDmnLinksEnabled = "";
    private String showConfluenceAttachmentLinksEnabled = "";
    private String showConfluencePageLinksEnabled = "";
    private String showExternalContentLinksEnabled = "";
    private String showMdfInstanceLinksEnabled = "";
    private String showJiraIssueLinksEnabled = "";

    private String showAttachmentsInTabEnabled = "";
    private String showBpmnInTabEnabled = "";
    private String showDmnInTabEnabled = "";
    private String showJiraIssuesInTabEnabled = "";


    private String viewerHeight = "";
    private String diagramBackgroundColor = "";
    private String loadImageInViewer = "";
    private String showMaximalHeightEnabled = "";
    private String enableCustomViewerHeightEnabled = "";
    private String showBpmnJsPanelEnabled = "";
    private String viewerHeightInputEnabled = "";

    /**
     * These maps stay null until execute runs; the groups map holds an array of values per key.
     */
    private Map<String, String> bpmnElementsOptions;
    private Map<String, String[]> bpmnElementsOptionsGroups;
    private Map<String, String> bpmnElementsToIcons;

    @Override
    public String execute() throws Exception {
        final HttpServletRequest request = getActiveRequest();
        // Without an active request no nonce can be made, so the action stops with the error
        // result before touching any service.
        if (request == null) return "error";

        // The nonce is built from the request and exposed through its getter for the page's
        // Content Security Policy.
        cspNonce = new Nonce(request).getValue();

        // Runs before the reads below, which copy the service's current values into this action's
        // fields.
        adminPageActionService.execute(this.bpmnElementsGlobalConfigService);
        this.whitelistEnabled = this.adminPageActionService.getWhitelistEnabled();
        this.showWelcomeScreenEnabled = this.adminPageActionService.getShowWelcomeScreenEnabled();
        this.showDocumentationEnabled = this.adminPageActionService.getShowDocumentationEnabled();
        this.commentedSavingEnabled = this.adminPageActionService.getCommentedSavingEnabled();
        this.saveZoomPositionEnabled = this.adminPageActionService.getSaveZoomPositionEnabled();
        this.showEmbeddedCommentsEnabled = this.adminPageActionService.getShowEmbeddedCommentsEnabled();
        this.showSubprocessDrilldownEnabled = this.adminPageActionService.getShowSubprocessDrilldownEnabled();
        this.showEnablePrilavikNewsEnabled = this.adminPageActionService.getShowEnablePrilavikNewsEnabled();

        // Second group of toggles, copied the same way as the first.
        this.showBpmnLinksEnabled = this.adminPageActionService.getShowBpmnLinksEnabled();
        this.showDmnLinksEnabled = this.adminPageActionService.getShowDmnLinksEnabled();
        this.showConfluenceAttachmentLinksEnabled = this.adminPageActionService.getShowConfluenceAttachmentLinksEnabled();
        this.showConfluencePageLinksEnabled = this.adminPageActionService.getShowConfluencePageLinksEnabled();
        this.showExternalContentLinksEnabled = this.adminPageActionService.getShowExternalContentLinksEnabled();
        this.showMdfInstanceLinksEnabled = this.adminPageActionService.getShowMdfInstanceLinksEnabled();
        this.showJiraIssueLinksEnabled = this.adminPageActionService.getShowJiraIssueLinksEnabled();

        this.showAttachmentsInTabEnabled = this.adminPageActionService.getShowAttachmentsInTabEnabled();
        this.showBpmnInTabEnabled = this.adminPageActionService.getShowBpmnInTabEnabled();
        this.showDmnInTabEnabled = this.adminPageActionService.getShowDmnInTabEnabled();
        this.showJiraIssuesInTabEnabled = this.adminPageActionService.getShowJiraIssuesInTabEnabled();

        // Viewer appearance values such as height and background color are also carried as
        // strings.
        this.viewerHeight = this.adminPageActionService.getViewerHeight();
        this.diagramBackgroundColor = this.adminPageActionService.getDiagramBackgroundColor();
        this.loadImageInViewer = this.adminPageActionService.getLoadImageInViewer();
        this.showMaximalHeightEnabled = this.adminPageActionService.getShowMaximalHeightEnabled();
        this.enableCustomViewerHeightEnabled = this.adminPageActionService.getEnableCustomViewerHeightEnabled();
        this.showBpmnJsPanelEnabled = this.adminPageActionService.getShowBpmnJsPanelEnabled();
        this.viewerHeightInputEnabled = this.adminPageActionService.getViewerHeightInputEnabled();

        // The options map is filled from the service's checked element configuration.
        this.bpmnElementsOptions = this.adminPageActionService.getBpmnElementsConfigChecked();
        this.bpmnElementsOptionsGroups = this.adminPageActionService.getBpmnElementsConfigGroups();
        this.bpmnElementsToIcons = this.adminPageActionService.getBpmnElementsToIcons();

        // All settings are loaded by this point, so the template can render them.
        return "success";
    }

    @Override
    public void validate() {
        // Keeps the base class's validation and only adds an info log on each call.
        super.validate();
        log.info("validate called");
    }

    /**
     * Returns success without loading settings, so the template sees empty strings and null maps.
     */
    public String doDefault() throws Exception {
        return "success";
    }

    public static String getPluginShorthand() {
        return pluginShorthand;
    }

    public String getWebResourceKey() {
        return webResourceKey;
    }

    public static String getPluginKey() {
        return pluginKey;
    }
}
