/*
 * Wires the BPMN enterprise app into the host in one install call. It registers the plugin, builds
 * the shared services once from the host's managers, and then registers two macros, five actions
 * and 23 REST controllers that take those same service objects, alongside some objects of their
 * own. Construction follows the dependencies: each local service is created before any constructor
 * that takes it, so moving a line above its inputs will not compile. Apart from what the host
 * keeps, the only state is the gitHubUrl given to the constructor.
 */
package de.prilavik.confluence.bpmnpluginenterprise;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;

import de.prilavik.confluence.ContentSearch70;
import de.prilavik.confluence.ContentSearch80;
import de.prilavik.confluence.bpmnpluginenterprise.actions.AdminPageAction;
import de.prilavik.confluence.bpmnpluginenterprise.actions.DiagramEditorAction;
import de.prilavik.confluence.bpmnpluginenterprise.actions.DiagramPreviewAction;
import de.prilavik.confluence.bpmnpluginenterprise.actions.GetStartedAction;
import de.prilavik.confluence.bpmnpluginenterprise.actions.SpaceAdminPageAction;
import de.prilavik.confluence.bpmnpluginenterprise.rest.AttachmentHandlerController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.AttachmentsController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.BitbucketController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.BpmnElementsGlobalConfigController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.CloudMigrationController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.ConfigurationController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.DiagramLinksController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.DiagramsController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.GeneralAppConfigController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.GithubController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.GitlabController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.GlobalAppConfigController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.LicenseController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.LinkAppConfigController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.MacroUsageAnalysisController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.NotificationController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.PagePropertyController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.ProcessNetPositionController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.SettingsController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.SpaceAccessController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.SpaceAdminConfigController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.UpgradeController;
import de.prilavik.confluence.bpmnpluginenterprise.rest.UserPropertiesController;
import de.prilavik.confluence.enterprisecore.action.AdminPageActionService;
import de.prilavik.confluence.enterprisecore.action.EditorActionService;
import de.prilavik.confluence.enterprisecore.action.PreviewActionService;
import de.prilavik.confluence.enterprisecore.ao.DiagramLink;
import de.prilavik.confluence.enterprisecore.ao.EnabledSpace;
import de.prilavik.confluence.enterprisecore.apiManager.BridgeManager;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.pluginenterprise.EnterpriseMacroService;
import de.prilavik.confluence.enterprisecore.pluginenterprise.ProcessNetMacroService;
import de.prilavik.confluence.enterprisecore.rest.AttachmentHandlerResource;
import de.prilavik.confluence.enterprisecore.rest.AttachmentsResource;
import de.prilavik.confluence.enterprisecore.rest.BitbucketResource;
import de.prilavik.confluence.enterprisecore.rest.CloudMigrationResource;
import de.prilavik.confluence.enterprisecore.rest.ConfigurationResource;
import de.prilavik.confluence.enterprisecore.rest.DiagramLinksResource;
import de.prilavik.confluence.enterprisecore.rest.DiagramsResource;
import de.prilavik.confluence.enterprisecore.rest.GeneralAppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.GlobalAppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.LicenseResource;
import de.prilavik.confluence.enterprisecore.rest.LinkAppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.MacroUsageAnalysisResource;
import de.prilavik.confluence.enterprisecore.rest.NotificationResource;
import de.prilavik.confluence.enterprisecore.rest.ProcessNetPositionResource;
import de.prilavik.confluence.enterprisecore.rest.SettingsResource;
import de.prilavik.confluence.enterprisecore.rest.SpaceAccessResource;
import de.prilavik.confluence.enterprisecore.rest.UpgradeResource;
import de.prilavik.confluence.enterprisecore.rest.vcs.GithubResource;
import de.prilavik.confluence.enterprisecore.rest.vcs.GitlabResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.BpmnElementsGlobalConfigService;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.DiagramLinkService;
import de.prilavik.confluence.enterprisecore.service.EnabledSpaceService;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.LicenseService;
import de.prilavik.confluence.enterprisecore.service.MentionNotificationService;
import de.prilavik.confluence.enterprisecore.service.PageSearchService;
import de.prilavik.confluence.enterprisecore.service.PluginServiceImpl;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;
import de.prilavik.confluence.enterprisecore.service.SpaceConfigurationService;
import de.prilavik.confluence.enterprisecore.service.UpgradeService;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import java.util.List;
import java.util.Map;

import standin.confluence.App;
import standin.confluence.Host;

/**
 * Installs the BPMN enterprise app in the host: the enterprise BPMN and process-net macros, the admin, space admin,
 * editor, preview and get-started actions and the REST resources, made with the host's services and the enterprisecore
 * classes. GitHub's address is a setting given to the start.
 */
public class BpmnPluginEnterpriseStart implements App {

    /**
     * The same key is handed to createActiveObjects and to each service that takes the plugin
     * settings factory.
     */
    public static final String PLUGIN_KEY = "de.prilavik.confluence.bpmn-plugin-enterprise";
    /**
     * The BPMN-specific names come from this enum value: the macro name, the REST path and the
     * plugin service's target.
     */
    public static final MacroNameEnum MACRO = MacroNameEnum.BPMN;
    public static final String PROCESS_NET_MACRO = "vbcp-process-net-macro";
    /**
     * These prefixes are built from the REST path: for a path p, ACTIONS is /plugins/p/ and
     * ADMIN_ACTIONS is /admin/plugins/p/. The admin page sits under the admin prefix, while the
     * other actions do not.
     */
    public static final String ACTIONS = "/plugins/" + MACRO.getRestPath() + "/";
    public static final String ADMIN_ACTIONS = "/admin" + ACTIONS;
    /**
     * Error template shared by every action; views() attaches it.
     */
    private static final String ERROR_VIEW = "templates/enterprise/error.vm";

    /**
     * Kept only so it can be passed to GithubResource when install runs.
     */
    private final String gitHubUrl;

    /**
     * @param gitHubUrl the address of GitHub's API and web pages
     */
    public BpmnPluginEnterpriseStart(final String gitHubUrl) {
        this.gitHubUrl = gitHubUrl;
    }

    @Override
    public void install(final Host host) {
        // The plugin metadata is registered first, before anything that belongs to the plugin is
        // added.
        host.addPlugin(PLUGIN_KEY, "BPMN Modeler Enterprise for Confluence", "Prilavik", "https://www.prilavik.de",
                "1.0.0-SNAPSHOT");
        // Fetched once because the auth validator, the mention notifications and the page property
        // controller all take the same user accessor.
        final UserAccessor userAccessor = host.getUserAccessor();
        // Likewise shared by the auth validator and the page property controller.
        final SpacePermissionManager spacePermissionManager = host.getSpacePermissionManager();
        // One Active Objects handle serves both entity types and is shared by EnabledSpaceService
        // and DiagramLinkService.
        final ActiveObjects ao = host.createActiveObjects(PLUGIN_KEY, DiagramLink.class, EnabledSpace.class);
        // Tied to the BPMN macro; the same instance goes to the macro service, the preview action
        // service and many resources and controllers.
        final IPluginService pluginService = new PluginServiceImpl(MACRO);
        final SerializationService serializationService = new SerializationService();
        // Handed directly to 18 of the 23 controllers and, through their resources, to the GitHub
        // and GitLab endpoints; DiagramLinkService and DiagramsResource also receive it.
        final AuthValidator authValidator = new AuthValidator(userAccessor, spacePermissionManager,
                host.getPermissionManager(), host.getPageManager());
        // Must exist before settingService, which takes it.
        final EnabledSpaceService enabledSpaceService = new EnabledSpaceService(ao);
        // appConfig is shared by the admin page, the Bitbucket, configuration, general, global and
        // link config resources, and the GitHub and GitLab resources.
        final EnterpriseAppConfigurationService appConfig = new EnterpriseAppConfigurationService(
                host.getPluginSettingsFactory(), PLUGIN_KEY);
        final SettingServiceImpl settingService = new SettingServiceImpl(host.getPluginSettingsFactory(), PLUGIN_KEY,
                host.getPermissionManager(), host.getPageManager(), enabledSpaceService);
        final UserPropertiesService userPropertiesService = new UserPropertiesService(host.getContentPropertyManager(),
                host.getPersonalInformationManager());
        // Built from the page manager and XhtmlContent, and shared by diagram links, preview,
        // cloud migration, configuration and diagrams.
        final ConfigurationService configurationService = new ConfigurationService(host.getPageManager(),
                host.getXhtmlContent());
        // A single license service is read by the editor, by the preview and by the license
        // endpoint.
        final LicenseService licenseService = new LicenseService(host.getPluginLicenseManager());
        // Page searches go through a BridgeManager given the host version and both ContentSearch
        // variants. The same PageSearchService feeds cloud migration, diagrams, macro usage
        // analysis and upgrades.
        final PageSearchService pageSearchService = new PageSearchService(host.getSearchManager(),
                new BridgeManager<>(host.getVersion(), List.of(new ContentSearch70(), new ContentSearch80())),
                host.getPageManager());
        // Created before spaceConfigurationService, which takes it, and also passed to the admin
        // page action and to its own controller.
        final BpmnElementsGlobalConfigService bpmnElementsConfig = new BpmnElementsGlobalConfigService(
                host.getPluginSettingsFactory(), PLUGIN_KEY);
        final SpaceConfigurationService spaceConfigurationService = new SpaceConfigurationService(
                host.getPluginSettingsFactory(), PLUGIN_KEY, bpmnElementsConfig);
        // Needs the shared Active Objects handle, the configuration service and the auth
        // validator, so it comes after all of them.
        final DiagramLinkService diagramLinkService = new DiagramLinkService(pluginService, host.getSpaceManager(),
                host.getPageManager(), ao, configurationService, authValidator);
        // These wrappers are used only by the two attachment resources.
        final ConfluencePageManagerWrapper pages = new ConfluencePageManagerWrapper(host.getPageManager());
        final ConfluenceAttachmentManagerWrapper attachments = new ConfluenceAttachmentManagerWrapper(
                host.getAttachmentManager());

        // The diagram macro is registered under the enum's macro name and the process-net macro
        // under its fixed name; macro usage analysis below is given both names.
        host.addMacro(MACRO.getMacroName(), new BpmnModelerMacro(new EnterpriseMacroService(pluginService)));
        host.addMacro(PROCESS_NET_MACRO, new ProcessNetMacro(new ProcessNetMacroService()));

        // Each action is given as a supplier, so every call builds a new action. For the admin,
        // editor and preview actions, each call also builds a new action service over the shared
        // services. views() adds the common error template.
        host.addAction(ADMIN_ACTIONS + "admin.action", () -> new AdminPageAction(settingService, appConfig, bpmnElementsConfig,
                new AdminPageActionService(settingService, appConfig)), views("templates/enterprise/admin-page.vm"));
        // The space admin action lives under ACTIONS, not under ADMIN_ACTIONS.
        host.addAction(ACTIONS + "space-admin.action", () -> new SpaceAdminPageAction(spaceConfigurationService),
                views("templates/bpmn-ent-space-admin-page.vm"));
        // The editor and preview services take the host's page and permission managers directly,
        // next to the shared settings and license services.
        host.addAction(ACTIONS + "edit-diagram.action", () -> new DiagramEditorAction(new EditorActionService(
                settingService, host.getPageManager(), host.getPermissionManager(), licenseService,
                userPropertiesService)), views("templates/enterprise/editor.vm"));
        host.addAction(ACTIONS + "preview-diagram.action", () -> new DiagramPreviewAction(new PreviewActionService(
                settingService, host.getPageManager(), host.getPermissionManager(), licenseService,
                configurationService, host.getAttachmentManager(), pluginService)),
                views("templates/enterprise/preview.vm"));
        // This action needs no services, so a constructor reference is enough.
        host.addAction(ACTIONS + "get-started.action", GetStartedAction::new, views("templates/enterprise/get-started.vm"));

        // Every controller is registered under the macro's REST path in one call. The resources
        // built inline here exist once per install, while the services they take are the shared
        // ones built above. GithubResource receives gitHubUrl for both of its address arguments,
        // and MacroUsageAnalysisResource is given both macro names.
        host.addRestResources(MACRO.getRestPath(),
                new AttachmentHandlerController(new AttachmentHandlerResource(pages, attachments, serializationService),
                        authValidator),
                new AttachmentsController(new AttachmentsResource(attachments, pages, serializationService,
                        host.getPluginSettingsFactory()), authValidator),
                new BitbucketController(new BitbucketResource(appConfig), authValidator),
                new BpmnElementsGlobalConfigController(authValidator, bpmnElementsConfig),
                new CloudMigrationController(new CloudMigrationResource(pageSearchService, configurationService,
                        host.getPermissionManager(), pluginService), authValidator, pluginService),
                new ConfigurationController(new ConfigurationResource(configurationService, appConfig), authValidator,
                        pluginService),
                new DiagramLinksController(authValidator, new DiagramLinksResource(diagramLinkService,
                        configurationService, pluginService, host.getPageManager(), host.getSpaceManager(),
                        serializationService)),
                new DiagramsController(authValidator, new DiagramsResource(pageSearchService, configurationService,
                        host.getPageManager(), authValidator, serializationService)),
                new GeneralAppConfigController(new GeneralAppConfigResource(appConfig), authValidator),
                new GithubController(new GithubResource(appConfig, userPropertiesService, host.getSettingsManager(),
                        pluginService, authValidator, gitHubUrl, gitHubUrl)),
                new GitlabController(new GitlabResource(appConfig, userPropertiesService, host.getSettingsManager(),
                        pluginService, authValidator)),
                new GlobalAppConfigController(authValidator, new GlobalAppConfigResource(appConfig)),
                new LicenseController(new LicenseResource(licenseService)),
                new LinkAppConfigController(new LinkAppConfigResource(appConfig), authValidator),
                new MacroUsageAnalysisController(new MacroUsageAnalysisResource(pageSearchService,
                        List.of(MACRO.getMacroName(), PROCESS_NET_MACRO)), authValidator),
                new NotificationController(new NotificationResource(new MentionNotificationService(userAccessor,
                        host.getMailServerManager())), authValidator),
                new PagePropertyController(userAccessor, spacePermissionManager, host.getSettingsManager(),
                        host.getPermissionManager(), host.getPageManager()),
                new ProcessNetPositionController(new ProcessNetPositionResource(host.getPluginSettingsFactory(),
                        PLUGIN_KEY), authValidator),
                new SettingsController(new SettingsResource(settingService, serializationService), authValidator),
                new SpaceAccessController(new SpaceAccessResource(enabledSpaceService, host.getSpaceManager(),
                        serializationService), authValidator),
                new SpaceAdminConfigController(spaceConfigurationService, authValidator, serializationService),
                new UpgradeController(new UpgradeResource(new UpgradeService(pageSearchService, host.getPageManager(),
                        host.getXhtmlContent()), pluginService), authValidator),
                new UserPropertiesController(userPropertiesService, serializationService));
    }

    /**
     * Builds the map from result to template for an action: success goes to the given template and
     * error always goes to ERROR_VIEW. Map.of makes the map unmodifiable and rejects a null
     * template with a NullPointerException.
     */
    private static Map<String, String> views(final String successView) {
        return Map.of("success", successView, "error", ERROR_VIEW);
    }
}
