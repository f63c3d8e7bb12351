/*
 * Registers all parts of the app with the host in one install call. It declares the plugin and its
 * i18n bundle and creates the Active Objects store for the four entity types. It builds the field
 * definition and Confluence services on top of that store and the host managers, then exposes them
 * through REST resources, a license servlet, a page event listener and two macros. One
 * FieldDefinitionService instance is shared by the REST resources, the event listener, the
 * instance macro and the query PDF renderer, so all of them read and write the same store.
 */
package de.prilavik.confluence;

import com.atlassian.activeobjects.external.ActiveObjects;

import de.prilavik.confluence.ao.DataAttribute;
import de.prilavik.confluence.ao.FieldDefinition;
import de.prilavik.confluence.ao.FieldInstance;
import de.prilavik.confluence.ao.PredefinedValue;
import de.prilavik.confluence.macro.FieldInstanceMacro;
import de.prilavik.confluence.macro.FieldQueryMacro;
import de.prilavik.confluence.model.MacroNamesEnum;
import de.prilavik.confluence.rest.ConfluenceResource;
import de.prilavik.confluence.rest.FieldDefinitionResource;
import de.prilavik.confluence.rest.FieldInstanceResource;
import de.prilavik.confluence.rest.LicenseServlet;
import de.prilavik.confluence.service.ConfluenceEventsHandler;
import de.prilavik.confluence.service.ConfluenceService;
import de.prilavik.confluence.service.FieldDefinitionService;
import de.prilavik.confluence.service.FieldDefinitionServiceImpl;
import de.prilavik.confluence.service.FieldInstancePdfRenderer;
import de.prilavik.confluence.service.FieldQueryPdfRenderer;

import standin.confluence.App;
import standin.confluence.Host;

/**
 * Installs Managed Data Fields in the host: its entities, REST resources, license servlet, page event listener,
 * the field instance and field query macros and its i18n texts.
 */
public class ManagedDataFieldsStart implements App {

    /**
     * Besides declaring the plugin, this key is passed to createActiveObjects, so the same key
     * scopes the entity store.
     */
    public static final String PLUGIN_KEY = "de.prilavik.confluence.managed-data-fields";
    /**
     * Path segment of the REST resources; the tests reach them under /rest/ plus this value plus
     * /1.0.
     */
    public static final String REST_PATH = "managed-data-fields";
    /**
     * Servlet path of the license servlet; the tests fetch it under /plugins/servlet. The same
     * LicenseServlet instance is also registered among the REST resources.
     */
    public static final String LICENSE_SERVLET = "/managed-data-fields/license";

    @Override
    public void install(final Host host) {
        host.addPlugin(PLUGIN_KEY, "Managed Data Fields for Confluence", "Prilavik", "https://www.prilavik.de", "1.0.0-SNAPSHOT");
        host.addI18n("i18n/managed-data-fields.properties");

        // The entity types passed here are the ones the store is created for; an entity used
        // elsewhere but missing from this list would have no table.
        final ActiveObjects ao = host.createActiveObjects(PLUGIN_KEY,
                FieldDefinition.class, DataAttribute.class, PredefinedValue.class, FieldInstance.class);
        final FieldDefinitionService fieldDefinitionService = new FieldDefinitionServiceImpl(ao, host.getPermissionManager(),
                host.getPageManager(), host.getSearchManager(), host.getXhtmlContent());
        final ConfluenceService confluenceService = new ConfluenceService(host.getPageManager(), host.getSpaceManager(),
                host.getPermissionManager(), host.getXhtmlContent());
        final LicenseServlet licenseServlet = new LicenseServlet(host.getPluginLicenseManager());

        host.addRestResources(REST_PATH, new FieldDefinitionResource(fieldDefinitionService, host.getPermissionManager()),
                new FieldInstanceResource(fieldDefinitionService, host.getPermissionManager()),
                new ConfluenceResource(confluenceService), licenseServlet);
        host.addServlet(LICENSE_SERVLET, licenseServlet);

        final ConfluenceEventsHandler eventsHandler = new ConfluenceEventsHandler(host.getEventPublisher(),
                host.getXhtmlContent(), fieldDefinitionService);
        // The page event listener is registered by calling afterPropertiesSet directly. A checked
        // failure is rethrown unchecked, so install stops instead of going on without the
        // listener.
        try {
            eventsHandler.afterPropertiesSet();
        } catch (final Exception e) {
            throw new IllegalStateException("Cannot register the page event listener", e);
        }

        final FieldInstancePdfRenderer fieldInstancePdfRenderer = new FieldInstancePdfRenderer(host.getUserAccessor());
        host.addMacro(MacroNamesEnum.FIELD_INSTANCE_MACRO.getMacroName(),
                new FieldInstanceMacro(fieldDefinitionService, fieldInstancePdfRenderer));
        // Unlike the instance renderer, the query renderer also needs the i18n resolver and the
        // page, space and permission managers, plus the shared definition service.
        host.addMacro(MacroNamesEnum.FIELD_QUERY_MACRO.getMacroName(), new FieldQueryMacro(new FieldQueryPdfRenderer(
                host.getI18nResolver(), host.getPageManager(), host.getSpaceManager(), host.getPermissionManager(),
                fieldDefinitionService, host.getUserAccessor())));
    }
}
