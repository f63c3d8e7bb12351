/*
 * Switches DMN macros in page storage format between two names: getFromMacro maps a target name to
 * its counterpart, and each rewrite renames macros carrying that source name. migrateMacro renames
 * one macro, chosen by id, on one page, and migrateMacrosOnPage renames every matching macro on a
 * page. migrateAllMacros pages through CQL search results for the source macro and calls
 * migrateMacrosOnPage for each hit. Each rewrite parses the body, updates the macro definitions,
 * stores the new body and saves without notifications. Errors come back as strings, and null means
 * success.
 */
package de.prilavik.confluence.dmnplugin.service;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.spring.container.ContainerManager;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

public class MigrationServiceImpl implements MigrationService {

    private PageManager pageManager;

    private XhtmlContent xhtmlContent;

    /**
     * The constructor does not set this; getSearchService fills it on first use.
     */
    private CQLSearchService searchService;

    private PermissionManager permissionManager;

    public MigrationServiceImpl(XhtmlContent xhtmlContent, PageManager pageManager, PermissionManager permissionManager) {
        this.xhtmlContent = xhtmlContent;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
    }


    @Override
    public String migrateMacro(String pageId, String macroId, String toMacro) {
        // macroId is not checked: a null id matches no macro, so the page is saved unchanged and
        // null is returned.
        if (pageId == null || toMacro == null ) {
            return "Error@migrateMacrosOnPage: Missing parameters.";
        }
        String fromMacro = getFromMacro(toMacro);
        if (fromMacro.startsWith("Error@")) {
            return fromMacro;
        }

        // A non-numeric pageId makes Long.parseLong throw NumberFormatException, which is not
        // caught here.
        Long pageIdLong = Long.parseLong(pageId);

        AbstractPage page = pageManager.getAbstractPage(pageIdLong);

        if (page == null) {
            return "Error@migrateMacrosOnPage: Page not found.";
        }
        // Unlike migrateMacrosOnPage, this method ends with a FORBIDDEN WebApplicationException,
        // not an error string, when the current user lacks edit permission.
        if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, page)) {
            throw new WebApplicationException(Status.FORBIDDEN);
        }

        try {
            PageContext pageContext = new PageContext(page);
            ConversionContext conversionContext = new DefaultConversionContext(pageContext);

            ContentEntityObject ceo = pageContext.getEntity();

            // updateMacroDefinitions passes each macro of the stored body to the updater and
            // writes the returned definitions back. Only a macro named fromMacro whose id equals
            // macroId is renamed; for example, with toMacro "vdcp-macro-enterprise" only the
            // matching "vdcp-macro" changes.
            String newBody = xhtmlContent.updateMacroDefinitions(ceo.getBodyAsString(), conversionContext, new MacroDefinitionUpdater() {
                @Override
                public MacroDefinition update(MacroDefinition macroDefinition) {
                    if (macroDefinition.getName().equals(fromMacro) && macroDefinition.getMacroId().isDefined()
                            && macroDefinition.getMacroId().get().getId().equals(macroId)) {
                        macroDefinition.setName(toMacro);
                    }
                    return macroDefinition;
                }
            });
            // The new body has to be set on the entity before saving, or the old body would be
            // stored.
            ceo.setBodyAsString(newBody);

            // Saves the change without sending notifications about it.
            SaveContext saveContext = DefaultSaveContext.SUPPRESS_NOTIFICATIONS;
            pageManager.saveContentEntity(ceo, saveContext);
        } catch (XhtmlException exc) {
            return exc.getMessage();
        }
        return null;
    }

    @Override
    public String migrateMacrosOnPage(String pageId, String toMacro) {

        if (pageId == null || toMacro == null ) {
            return "Error@migrateMacrosOnPage: Missing parameters.";
        }


        String fromMacro = getFromMacro(toMacro);
        if (fromMacro.startsWith("Error@")) {
            return fromMacro;
        }

        Long pageIdLong = Long.parseLong(pageId);

        AbstractPage page = pageManager.getAbstractPage(pageIdLong);

        if (page == null) {
            return "Error@migrateMacrosOnPage: Page not found.";
        }
        if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, page)) {
            // Reported as a string here, so migrateAllMacrosOrSpace records it as a page error and
            // moves on.
            return "Error@migrateMacrosOnPage: No permission to edit the page.";
        }

        try {
            PageContext pageContext = new PageContext(page);
            ConversionContext conversionContext = new DefaultConversionContext(pageContext);

            ContentEntityObject ceo = pageContext.getEntity();

            String newBody = xhtmlContent.updateMacroDefinitions(ceo.getBodyAsString(), conversionContext, new MacroDefinitionUpdater() {
                @Override
                public MacroDefinition update(MacroDefinition macroDefinition) {
                    // Every macro with the source name is renamed, whatever its id.
                    if (macroDefinition.getName().equals(fromMacro)) {
                        macroDefinition.setName(toMacro);
                    }
                    return macroDefinition;
                }
            });
            ceo.setBodyAsString(newBody);

            SaveContext saveContext = DefaultSaveContext.SUPPRESS_NOTIFICATIONS;
            pageManager.saveContentEntity(ceo, saveContext);
        } catch (XhtmlException exc) {
            return exc.getMessage();
        }
        return null;
    }

    @Override
    public String migrateAllMacros(String toMacro) {

        if (toMacro == null ) {
            return "Error@migrateAllMacros: Missing parameters.";
        }
        if (getFromMacro(toMacro).startsWith("Error@")) {
            return getFromMacro(toMacro);
        }

        // Any exception from the loop, including the page error it throws at the end, comes back
        // as its message.
        try {
            migrateAllMacrosOrSpace(null,toMacro);
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void setXhtmlContent(XhtmlContent xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }

    public void setSearchService(CQLSearchService searchService) {
        this.searchService = searchService;
    }

    /**
     * When no service was injected, looks it up through the OSGi container's service tracker and
     * keeps it via setSearchService for later calls.
     */
    private CQLSearchService getSearchService() {
        if (this.searchService == null) {
            OsgiContainerManager osgiContainerManager = (OsgiContainerManager) ContainerManager.getComponent("osgiContainerManager");
            setSearchService((CQLSearchService) osgiContainerManager.getServiceTracker(CQLSearchService.class.getName()).getService());
        }
        return searchService;
    }


    /**
     * "vdcp-macro" and "vdcp-macro-enterprise" map to each other; any other name returns an Error@
     * text, which callers detect by that prefix. A null toMacro would make the switch throw
     * NullPointerException, so every caller checks for null first.
     */
    private String getFromMacro(String toMacro) {
        String fromMacro = "";
        switch (toMacro) {
            case "vdcp-macro":
                fromMacro = "vdcp-macro-enterprise";
                break;
            case "vdcp-macro-enterprise":
                fromMacro = "vdcp-macro";
                break;
            default:
                return "Error@migrateMacrosOnPage: Wrong macro name given.";
        }
        return  fromMacro;
    }

    private PageResponse<Content> getPagesWithMacro(String fromMacro, String spaceKey, int start, int limit) {
        SimplePageRequest request = new SimplePageRequest(start, limit);
        // For fromMacro "vdcp-macro" and space key DEV the query reads macro = "vdcp-macro" and
        // space = DEV; without a key it searches all spaces.
        String cql = "macro =  \"".concat(fromMacro).concat("\" ");

        if(spaceKey != null) {
            cql = cql.concat("and space = ").concat(spaceKey);
        }

        return getSearchService().searchContent(cql, request);

    }

    private void migrateAllMacrosOrSpace(String spaceKey, String toMacro) {

        // Results come in windows given by start and limit, with limit fixed at 500, and the loop
        // stops once a window holds fewer than 500 results. Migrated pages drop out of the search,
        // so start moves forward only for pages that failed.
        boolean morePages = true;
        int start = 0;
        int numberResults = 500;
        int limit = start + numberResults;
        String error = null;
        while (morePages) {

            PageResponse<Content> contentPageResponse = getPagesWithMacro(getFromMacro(toMacro), spaceKey, start, limit);

            if(contentPageResponse.getResults().size() < numberResults) {
                morePages = false;
            }

            for (Content page : contentPageResponse.getResults()) {
                String contentId = page.getId().toString();
                // Keeps only the digits of the id's string form, so migrateMacrosOnPage can parse
                // it as a long.
                String pageId = contentId.replaceAll("[^0-9]", "");
                String pageError = migrateMacrosOnPage(pageId, toMacro);
                if (pageError != null) {
                    // the page keeps its macro, so it stays in the search results: the next window starts after it
                    error = pageError;
                    start++;
                }
            }
        }
        // Only the last page error is kept, and it is thrown after all windows are done.
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }

}
