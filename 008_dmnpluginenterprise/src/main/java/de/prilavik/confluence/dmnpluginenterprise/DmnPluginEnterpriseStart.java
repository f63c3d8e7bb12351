/*
 * Wires the DMN enterprise app into the host in one install call: it registers the plugin, builds
 * each service once from the host's managers, then registers the macro, five web actions and the
 * REST resources. Services such as the settings service, app configuration, license, page search
 * and upgrade service are single instances handed to several actions and resources, so whatever
 * they store is shared between the web pages and the REST endpoints. Every action is registered
 * with a factory and a view map whose error entry is the same common template. All services are
 * built before the registrations that capture them.
 */
package de.prilavik.confluence.dmnpluginenterprise;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;

import de.prilavik.confluence.ContentSearch70;
import de.prilavik.confluence.ContentSearch80;
import de.prilavik.confluence.dmnpluginenterprise.actions.AdminPageAction;
import de.prilavik.confluence.dmnpluginenterprise.actions.DiagramEditorAction;
import de.prilavik.confluence.dmnpluginenterprise.actions.DiagramPreviewAction;
import de.prilavik.confluence.dmnpluginenterprise.actions.GetStartedAction;
import de.prilavik.confluence.dmnpluginenterprise.actions.UpgradeTaskAction;
import de.prilavik.confluence.dmnpluginenterprise.rest.AttachmentHandlerProvider;
import de.prilavik.confluence.dmnpluginenterprise.rest.AttachmentsProvider;
import de.prilavik.confluence.dmnpluginenterprise.rest.BitbucketProvider;
import de.prilavik.confluence.dmnpluginenterprise.rest.ConfigurationProvider;
import de.prilavik.confluence.dmnpluginenterprise.rest.GeneralAppConfigProvider;
import de.prilavik.confluence.dmnpluginenterprise.rest.GitlabController;
import de.prilavik.confluence.dmnpluginenterprise.rest.GlobalAppConfigController;
import de.prilavik.confluence.dmnpluginenterprise.rest.LinkAppConfigController;
import de.prilavik.confluence.dmnpluginenterprise.rest.MacroUsageAnalysisController;
import de.prilavik.confluence.dmnpluginenterprise.rest.ManagedDataFieldsProvider;
import de.prilavik.confluence.dmnpluginenterprise.rest.NotificationController;
import de.prilavik.confluence.dmnpluginenterprise.rest.SettingsController;
import de.prilavik.confluence.dmnpluginenterprise.rest.SpaceAccessController;
import de.prilavik.confluence.dmnpluginenterprise.rest.UpgradeController;
import de.prilavik.confluence.dmnpluginenterprise.rest.UserPropertiesController;
import de.prilavik.confluence.dmnpluginenterprise.rest.ViewAppConfigProvider;
import de.prilavik.confluence.enterprisecore.action.AdminPageActionService;
import de.prilavik.confluence.enterprisecore.action.EditorActionService;
import de.prilavik.confluence.enterprisecore.action.PreviewActionService;
import de.prilavik.confluence.enterprisecore.ao.EnabledSpace;
import de.prilavik.confluence.enterprisecore.apiManager.BridgeManager;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.pluginenterprise.EnterpriseMacroService;
import de.prilavik.confluence.enterprisecore.rest.GlobalAppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.LinkAppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.MacroUsageAnalysisResource;
import de.prilavik.confluence.enterprisecore.rest.NotificationResource;
import de.prilavik.confluence.enterprisecore.rest.SettingsResource;
import de.prilavik.confluence.enterprisecore.rest.SpaceAccessResource;
import de.prilavik.confluence.enterprisecore.rest.UpgradeResource;
import de.prilavik.confluence.enterprisecore.rest.vcs.GitlabResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.EnabledSpaceService;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.LicenseService;
import de.prilavik.confluence.enterprisecore.service.MentionNotificationService;
import de.prilavik.confluence.enterprisecore.service.PageSearchService;
import de.prilavik.confluence.enterprisecore.service.PluginServiceImpl;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;
import de.prilavik.confluence.enterprisecore.service.UpgradeService;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import java.util.List;
import java.util.Map;

import standin.confluence.App;
import standin.confluence.Host;

/**
 * Installs the DMN enterprise app in the host: the enterprise DMN macro, the admin page, editor, preview, get-started
 * and upgrade actions and the REST resources, made with the host's services and the enterprisecore classes.
 */
public class DmnPluginEnterpriseStart implements App {

    /**
     * Key under which the plugin is registered and its active-objects store is created, and under
     * which the app configuration and settings services keep their plugin settings; data saved
     * under one key is not seen under another.
     */
    public static final String PLUGIN_KEY = "de.prilavik.confluence.dmn-plugin-enterprise";
    /**
     * The macro name, the REST path and the plugin service below are all taken from this one enum
     * value.
     */
    public static final MacroNameEnum MACRO = MacroNameEnum.DMN;
    /**
     * Base path of the non-admin actions; the tests reach it as /plugins/dmn-plugin-enterprise/,
     * so the enum's REST path is dmn-plugin-enterprise.
     */
    public static final String ACTIONS = "/plugins/" + MACRO.getRestPath() + "/";
    /**
     * The same path behind /admin, e.g. /admin/plugins/dmn-plugin-enterprise/upgrade.action; the
     * tests get 401 there without a user and 403 for a non-administrator.
     */
    public static final String ADMIN_ACTIONS = "/admin" + ACTIONS;
    /**
     * Error template that views() gives to every action.
     */
    private static final String ERROR_VIEW = "templates/enterprise/error.vm";

    /**
     * Builds the services first and then registers the modules; the action factories are lambdas
     * that capture host and the local services, so those objects live as long as the
     * registrations.
     */
    @Override
    public void install(final Host host) {
        // Registers the plugin's key, display name and vendor details before any module is
        // attached to that key.
        host.addPlugin(PLUGIN_KEY, "DMN Modeler Enterprise for Confluence", "Prilavik", "https://www.prilavik.de",
                "1.0.0-SNAPSHOT");
        final UserAccessor userAccessor = host.getUserAccessor();
        final SpacePermissionManager spacePermissionManager = host.getSpacePermissionManager();
        // Active-objects store scoped to PLUGIN_KEY with the EnabledSpace entity;
        // EnabledSpaceService keeps the space whitelist in it, and the settings service reads that
        // whitelist through enabledSpaceService.
        final ActiveObjects ao = host.createActiveObjects(PLUGIN_KEY, EnabledSpace.class);
        // Plugin service bound to the DMN macro. The macro service, the preview and upgrade
        // actions, and the configuration, Gitlab and upgrade resources all share it.
        final IPluginService pluginService = new PluginServiceImpl(MACRO);
        final SerializationService serializationService = new SerializationService();
        // Permission checker built from users, space permissions, global permissions and pages; it
        // is passed to the controllers and providers that guard their endpoints.
        final AuthValidator authValidator = new AuthValidator(userAccessor, spacePermissionManager,
                host.getPermissionManager(), host.getPageManager());
        final EnabledSpaceService enabledSpaceService = new EnabledSpaceService(ao);
        // App configuration kept in plugin settings under PLUGIN_KEY; the general, link, view,
        // Bitbucket and global config endpoints share it, which is why a value PUT to one of them
        // is returned by the global config.
        final EnterpriseAppConfigurationService appConfig = new EnterpriseAppConfigurationService(
                host.getPluginSettingsFactory(), PLUGIN_KEY);
        // Combines stored settings with page permissions and the space whitelist. The admin,
        // editor and preview actions and the settings resource use this one instance, so the
        // restricted flag set over REST shows on the admin page and in the editor.
        final SettingServiceImpl settingService = new SettingServiceImpl(host.getPluginSettingsFactory(), PLUGIN_KEY,
                host.getPermissionManager(), host.getPageManager(), enabledSpaceService);
        // User properties are kept as content properties on each user's personal information,
        // which is where the tests store a token directly.
        final UserPropertiesService userPropertiesService = new UserPropertiesService(host.getContentPropertyManager(),
                host.getPersonalInformationManager());
        final ConfigurationService configurationService = new ConfigurationService(host.getPageManager(),
                host.getXhtmlContent());
        final LicenseService licenseService = new LicenseService(host.getPluginLicenseManager());
        // Page search gets a BridgeManager built from the host version and both content search
        // implementations; macro usage analysis and the upgrade service both search through it.
        final PageSearchService pageSearchService = new PageSearchService(host.getSearchManager(),
                new BridgeManager<>(host.getVersion(), List.of(new ContentSearch70(), new ContentSearch80())),
                host.getPageManager());
        // Upgrade service that finds pages through page search and rewrites their storage format;
        // the upgrade action and the upgrade REST resource use the same instance.
        final UpgradeService upgradeService = new UpgradeService(pageSearchService, host.getPageManager(),
                host.getXhtmlContent());
        // Page and attachment wrappers used only by the two attachment providers below.
        final ConfluencePageManagerWrapper pages = new ConfluencePageManagerWrapper(host.getPageManager());
        final ConfluenceAttachmentManagerWrapper attachments = new ConfluenceAttachmentManagerWrapper(
                host.getAttachmentManager());

        // The macro gets its own EnterpriseMacroService around the shared plugin service.
        host.addMacro(MACRO.getMacroName(), new DmnModelerEnterpriseMacro(new EnterpriseMacroService(pluginService)));

        // AdminPageAction and its AdminPageActionService both receive the same settingService and
        // appConfig, so the page shows what the REST endpoints stored.
        host.addAction(ADMIN_ACTIONS + "admin.action", () -> new AdminPageAction(settingService, appConfig,
                new AdminPageActionService(settingService, appConfig)), views("templates/enterprise/admin-page.vm"));
        // The editor action is built from settings, page permissions, license and user properties;
        // the tests show it reporting the license type and switching to view-only when editing is
        // restricted.
        host.addAction(ACTIONS + "edit-diagram.action", () -> new DiagramEditorAction(new EditorActionService(
                settingService, host.getPageManager(), host.getPermissionManager(), licenseService,
                userPropertiesService)), views("templates/enterprise/editor.vm"));
        // Preview also needs the configuration service, attachments and the plugin service,
        // because it reads the macro's configuration and diagram attachment.
        host.addAction(ACTIONS + "preview-diagram.action", () -> new DiagramPreviewAction(new PreviewActionService(
                settingService, host.getPageManager(), host.getPermissionManager(), licenseService,
                configurationService, host.getAttachmentManager(), pluginService)),
                views("templates/enterprise/preview.vm"));
        // The get-started action takes no services, so its constructor reference is the factory.
        host.addAction(ACTIONS + "get-started.action", GetStartedAction::new, views("templates/enterprise/get-started.vm"));
        // The upgrade action is set up through setters instead of a constructor: each new instance
        // gets the long-running task manager, transaction template, upgrade service, plugin
        // service and plugin settings before it is returned. Its template lies outside
        // templates/enterprise.
        host.addAction(ADMIN_ACTIONS + "upgrade.action", () -> {
            final UpgradeTaskAction action = new UpgradeTaskAction();
            action.setLongRunningTaskManager(host.getLongRunningTaskManager());
            action.setTransactionTemplate(host.getTransactionTemplate());
            action.setUpgradeService(upgradeService);
            action.setPluginService(pluginService);
            action.setPluginSettingsFactory(host.getPluginSettingsFactory());
            return action;
        }, views("templates/dmn-ent-upgrade-task.vm"));

        // All REST resources are mounted under the enum's REST path, which the tests reach as
        // /rest/dmn-plugin-enterprise/1.0. Controllers wrap a resource together with
        // authValidator, while providers take the user accessor and space permissions directly;
        // UserPropertiesController gets neither.
        host.addRestResources(MACRO.getRestPath(),
                new AttachmentHandlerProvider(attachments, pages, userAccessor, spacePermissionManager,
                        serializationService, authValidator),
                new AttachmentsProvider(userAccessor, spacePermissionManager, host.getPluginSettingsFactory(),
                        serializationService, attachments, pages),
                new BitbucketProvider(userAccessor, spacePermissionManager, appConfig),
                new ConfigurationProvider(configurationService, userAccessor, spacePermissionManager, pluginService,
                        appConfig),
                new GeneralAppConfigProvider(userAccessor, spacePermissionManager, appConfig),
                new ManagedDataFieldsProvider(host.getSettingsManager(), userAccessor, spacePermissionManager),
                new ViewAppConfigProvider(userAccessor, spacePermissionManager, appConfig),
                new GitlabController(new GitlabResource(appConfig, userPropertiesService, host.getSettingsManager(),
                        pluginService, authValidator)),
                new GlobalAppConfigController(authValidator, new GlobalAppConfigResource(appConfig)),
                new LinkAppConfigController(new LinkAppConfigResource(appConfig), authValidator),
                new MacroUsageAnalysisController(new MacroUsageAnalysisResource(pageSearchService,
                        List.of(MACRO.getMacroName())), authValidator),
                new NotificationController(new NotificationResource(new MentionNotificationService(userAccessor,
                        host.getMailServerManager())), authValidator),
                new SettingsController(new SettingsResource(settingService, serializationService), authValidator),
                new SpaceAccessController(new SpaceAccessResource(enabledSpaceService, host.getSpaceManager(),
                        serializationService), authValidator),
                new UpgradeController(new UpgradeResource(upgradeService, pluginService), authValidator),
                new UserPropertiesController(userPropertiesService, serializationService));
    }

    /**
     * Builds the result-to-template map that each action needs: "success" maps to the given
     * template and "error" to ERROR_VIEW. Map.of returns an immutable map and throws on a null
     * template.
     */
    private static Map<String, String> views(final String successView) {
        return Map.of("success", successView, "error", ERROR_VIEW);
    }
}
