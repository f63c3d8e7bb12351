// Part of the Confluence stand-in's host runtime (not Atlassian code): the services of one Confluence site and
// the Jetty server on 127.0.0.1 that runs the installed apps' REST resources, macros, actions and servlets.
package standin.confluence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.servlet.http.HttpServlet;

import net.java.ao.RawEntity;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

public class Host {

    private final UserAccessor userAccessor = new UserAccessor();
    private final PageManager pageManager = new PageManager();
    private final SpaceManager spaceManager = new SpaceManager(pageManager);
    private final PermissionManager permissionManager = new PermissionManager(userAccessor);
    private final SpacePermissionManager spacePermissionManager = new SpacePermissionManager(spaceManager, permissionManager);
    private final AttachmentManager attachmentManager = new AttachmentManager();
    private final XhtmlContent xhtmlContent = new XhtmlContent();
    private final SearchManager searchManager = new SearchManager(pageManager, xhtmlContent);
    private final CQLSearchService cqlSearchService = new CQLSearchService(pageManager, xhtmlContent);
    private final EventPublisher eventPublisher = new EventPublisher();
    private final I18nResolver i18nResolver = new I18nResolver();
    private final PluginAccessor pluginAccessor = new PluginAccessor();
    private final PluginSettingsFactory pluginSettingsFactory = new PluginSettingsFactory();
    private final OsgiContainerManager osgiContainerManager = new OsgiContainerManager();
    private final PluginLicenseManager pluginLicenseManager = new PluginLicenseManager();
    private final SettingsManager settingsManager = new SettingsManager();
    private final ContentPropertyManager contentPropertyManager = new ContentPropertyManager();
    private final PersonalInformationManager personalInformationManager = new PersonalInformationManager();
    private final LongRunningTaskManager longRunningTaskManager = new LongRunningTaskManager();
    private final TransactionTemplate transactionTemplate = new TransactionTemplate();
    private final MailServerManager mailServerManager = new MailServerManager();
    private final String version;

    final Map<String, Macro> macros = new ConcurrentHashMap<>();
    final Map<String, ActionServlet.Registration> actions = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> restResources = new LinkedHashMap<>();
    private final Map<String, HttpServlet> servlets = new LinkedHashMap<>();
    private Server server;

    public Host(Site site) {
        site.fill(userAccessor, spaceManager, pageManager, attachmentManager);
        version = site.version;
        osgiContainerManager.addService(CQLSearchService.class.getName(), cqlSearchService);
        ContainerManager.setComponent("userAccessor", userAccessor);
        ContainerManager.setComponent("osgiContainerManager", osgiContainerManager);
    }

    public void install(App... apps) {
        for (App app : apps) {
            app.install(this);
        }
    }

    public void addPlugin(String key, String name, String vendorName, String vendorUrl, String version) {
        pluginAccessor.addPlugin(new Plugin(key, name, new PluginInformation(vendorName, vendorUrl, version)));
    }

    /** Adds an app's i18n .properties file from the classpath. */
    public void addI18n(String resource) {
        i18nResolver.addResource(Host.class.getClassLoader(), resource);
    }

    /** Creates the ActiveObjects of an app with the tables of its entities. */
    @SafeVarargs
    public final ActiveObjects createActiveObjects(String pluginKey, Class<? extends RawEntity<?>>... entities) {
        return new ActiveObjects(pluginKey, entities);
    }

    /** Registers the macro that renders the storage-format macros of this name. */
    public void addMacro(String name, Macro macro) {
        macros.put(name, macro);
    }

    /** Registers an action: each request to the path runs a new instance and renders the view template of its result. */
    public void addAction(String path, Supplier<? extends ConfluenceActionSupport> factory, Map<String, String> views) {
        actions.put(path, new ActionServlet.Registration(factory, views));
    }

    /** Registers REST resource instances under /rest/{appPath}/1.0/: javax.ws.rs ones on Jersey 1, jakarta.ws.rs ones on Jersey 3. */
    public void addRestResources(String appPath, Object... resources) {
        restResources.computeIfAbsent(appPath, p -> new ArrayList<>()).addAll(List.of(resources));
    }

    /** Registers a servlet under /plugins/servlet{path}. */
    public void addServlet(String path, HttpServlet servlet) {
        servlets.put("/plugins/servlet" + path, servlet);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. The site's base URL is then set to its address. */
    public Host start(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        ContentServlet contentServlet = new ContentServlet(this);
        context.addServlet(new ServletHolder(contentServlet), "/pages/*");
        context.addServlet(new ServletHolder(contentServlet), "/rest/api/*");
        ActionServlet actionServlet = new ActionServlet(this);
        context.addServlet(new ServletHolder(actionServlet), "/plugins/*");
        context.addServlet(new ServletHolder(actionServlet), "/admin/*");
        servlets.forEach((path, servlet) -> context.addServlet(new ServletHolder(servlet), path));
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        // Every app's resources are mounted under version 1.0 here, whereas Confluence puts the
        // version declared for the app's REST module in that path segment, so an app that declares
        // another version is reached at a different URL in Confluence.
        restResources.forEach((appPath, resources) -> {
            if (JakartaRest.isJakartaResource(resources.get(0))) {
                contexts.addHandler(JakartaRest.context("/rest/" + appPath + "/1.0", resources));
                return;
            }
            DefaultResourceConfig config = new DefaultResourceConfig();
            config.getSingletons().addAll(resources);
            config.getSingletons().add(new JacksonJsonProvider());
            config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
            config.getProperties().put(ResourceConfig.PROPERTY_RESOURCE_FILTER_FACTORIES,
                    List.of(new AnonymousAccessFilterFactory()));
            context.addServlet(new ServletHolder(new ServletContainer(config)), "/rest/" + appPath + "/1.0/*");
        });
        contexts.addHandler(context.get());
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new BasicAuthHandler(userAccessor, contexts));
        server.start();
        // The base URL is overwritten with this server's own address on every start, while in
        // Confluence it is an administrator setting that a restart leaves unchanged.
        settingsManager.getGlobalSettings().setBaseUrl("http://127.0.0.1:" + getPort());
        return this;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public UserAccessor getUserAccessor() {
        return userAccessor;
    }

    public SpaceManager getSpaceManager() {
        return spaceManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public SpacePermissionManager getSpacePermissionManager() {
        return spacePermissionManager;
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    public PluginLicenseManager getPluginLicenseManager() {
        return pluginLicenseManager;
    }

    public XhtmlContent getXhtmlContent() {
        return xhtmlContent;
    }

    public EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    public I18nResolver getI18nResolver() {
        return i18nResolver;
    }

    public PluginAccessor getPluginAccessor() {
        return pluginAccessor;
    }

    public PluginSettingsFactory getPluginSettingsFactory() {
        return pluginSettingsFactory;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public ContentPropertyManager getContentPropertyManager() {
        return contentPropertyManager;
    }

    public PersonalInformationManager getPersonalInformationManager() {
        return personalInformationManager;
    }

    public LongRunningTaskManager getLongRunningTaskManager() {
        return longRunningTaskManager;
    }

    public TransactionTemplate getTransactionTemplate() {
        return transactionTemplate;
    }

    public MailServerManager getMailServerManager() {
        return mailServerManager;
    }

    /** The Confluence version the site runs, a setting of the site. */
    public String getVersion() {
        return version;
    }
}
