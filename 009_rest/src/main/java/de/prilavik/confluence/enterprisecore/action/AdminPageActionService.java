/*
 * Fills the global admin page's fields from the settings service and from the three parts of the
 * app configuration. execute must run before the Lombok getters are read, because until then every
 * page field declared here is null. Each option becomes the string the class comment describes,
 * the viewer height and background colour are copied as they are, and the BPMN element groups are
 * left to the parent class.
 */
package de.prilavik.confluence.enterprisecore.action;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.service.BpmnElementsGlobalConfigService;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;

import lombok.Getter;

/**
 * Prepares the values of the global admin page from the stored settings and app configuration: a switched-on option
 * reads "checked", a switched-off one "".
 */
@Getter
public class AdminPageActionService extends BpmnElementsActionService {

    private final SettingServiceImpl settingService;
    private final EnterpriseAppConfigurationService appConfigurationService;

    /**
     * These page values are set only by execute; they are all strings, with the options in the
     * checked-or-empty form.
     */
    private String whitelistEnabled;
    private String showWelcomeScreenEnabled;
    private String showDocumentationEnabled;
    private String commentedSavingEnabled;
    private String saveZoomPositionEnabled;
    private String showEmbeddedCommentsEnabled;
    private String showSubprocessDrilldownEnabled;
    private String showEnablePrilavikNewsEnabled;
    private String showBpmnLinksEnabled;
    private String showDmnLinksEnabled;
    private String showConfluenceAttachmentLinksEnabled;
    private String showConfluencePageLinksEnabled;
    private String showExternalContentLinksEnabled;
    private String showMdfInstanceLinksEnabled;
    private String showJiraIssueLinksEnabled;
    private String showAttachmentsInTabEnabled;
    private String showBpmnInTabEnabled;
    private String showDmnInTabEnabled;
    private String showJiraIssuesInTabEnabled;
    /**
     * Copied unconverted from the view config, unlike the options around it.
     */
    private String viewerHeight;
    private String diagramBackgroundColor;
    private String loadImageInViewer;
    private String showMaximalHeightEnabled;
    private String enableCustomViewerHeightEnabled;
    private String showBpmnJsPanelEnabled;
    /**
     * A derived value: it reads disabled while the custom viewer height option is off.
     */
    private String viewerHeightInputEnabled;

    public AdminPageActionService(SettingServiceImpl settingService,
                                  EnterpriseAppConfigurationService appConfigurationService) {
        this.settingService = settingService;
        this.appConfigurationService = appConfigurationService;
    }

    /**
     * Reads the values; the BPMN element groups only when the app has them (bpmnElementsConfig not null).
     */
    public void execute(BpmnElementsGlobalConfigService bpmnElementsConfig) {
        // Each config part is read once per execute and then unpacked into fields.
        AppConfigResource.GeneralConfig general = appConfigurationService.getGeneralConfig();
        AppConfigResource.LinkConfig link = appConfigurationService.getLinkConfig();
        AppConfigResource.ViewConfig view = appConfigurationService.getViewConfig();
        // isRestricted returns a boolean, so it is turned into its string form to go through the
        // same checked conversion as the config values.
        whitelistEnabled = checked(String.valueOf(settingService.isRestricted()));
        showWelcomeScreenEnabled = checked(general.getShowWelcomeScreen());
        showDocumentationEnabled = checked(general.getShowDocumentation());
        commentedSavingEnabled = checked(general.getCommentedSaving());
        saveZoomPositionEnabled = checked(general.getSaveZoomPosition());
        showEmbeddedCommentsEnabled = checked(general.getShowEmbeddedComments());
        showSubprocessDrilldownEnabled = checked(general.getShowSubprocessDrilldown());
        showEnablePrilavikNewsEnabled = checked(general.getEnablePrilavikNews());
        showBpmnLinksEnabled = checked(link.getShowBpmnLinks());
        showDmnLinksEnabled = checked(link.getShowDmnLinks());
        showConfluenceAttachmentLinksEnabled = checked(link.getShowConfluenceAttachmentLinks());
        showConfluencePageLinksEnabled = checked(link.getShowConfluencePageLinks());
        showExternalContentLinksEnabled = checked(link.getShowExternalContentLinks());
        showMdfInstanceLinksEnabled = checked(link.getShowMdfInstanceLinks());
        showJiraIssueLinksEnabled = checked(link.getShowJiraIssueLinks());
        showAttachmentsInTabEnabled = checked(link.getShowConfluenceAttachmentLinks());
        showBpmnInTabEnabled = checked(link.getShowBpmnInTab());
        showDmnInTabEnabled = checked(link.getShowDmnInTab());
        showJiraIssuesInTabEnabled = checked(link.getShowJiraIssuesInTab());
        // The viewer height and background colour are not options, so they skip checked.
        viewerHeight = view.getViewerHeight();
        diagramBackgroundColor = view.getDiagramBackgroundColor();
        loadImageInViewer = checked(view.getLoadImageInViewer());
        showMaximalHeightEnabled = checked(view.getShowMaximalHeight());
        enableCustomViewerHeightEnabled = checked(view.getEnableCustomViewerHeight());
        showBpmnJsPanelEnabled = checked(view.getShowBpmnJsPanel());
        // Depends on the line before, which must already have set enableCustomViewerHeightEnabled;
        // an empty result (option off) gives disabled, and anything else gives an empty string.
        viewerHeightInputEnabled = enableCustomViewerHeightEnabled.isEmpty() ? "disabled" : "";
        // A null config means the app has no BPMN element groups, and readBpmnElements is skipped.
        if (bpmnElementsConfig != null) {
            readBpmnElements(bpmnElementsConfig.getBpmnElementsConfig());
        }
    }
}
