/*
 * Exports, in parts, the pages that use the app's macro, for a migration to Confluence Cloud. A
 * client calls pageInfoPartExport with nextStart and workerCount, then passes the returned
 * nextStart into the next call until it is -1. Each call takes one window of search hits, keeps
 * only the pages the given user may view, and lists each page's diagrams by vbcpEntId and name.
 * Pages the user may not view are dropped from the part but still take a place in the window, so a
 * part can hold fewer than workerCount pages.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.PageSearchService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exports, for a migration to Confluence Cloud, the pages with the app's diagrams: a part at a time.
 */
public class CloudMigrationResource {

    private final PageSearchService pageSearchService;
    private final ConfigurationService configurationService;
    private final PermissionManager permissionManager;
    private final IPluginService pluginService;

    public CloudMigrationResource(PageSearchService pageSearchService, ConfigurationService configurationService,
                                  PermissionManager permissionManager, IPluginService pluginService) {
        this.pageSearchService = pageSearchService;
        this.configurationService = configurationService;
        this.permissionManager = permissionManager;
        this.pluginService = pluginService;
    }

    /**
     * @return the workerCount pages from nextStart that use the app's macro and the user may view, each with its
     * diagrams, and the start of the next part (-1 after the last)
     */
    public Response pageInfoPartExport(ConfluenceUser user, int nextStart, int workerCount) {
        MacroNameEnum macroName = pluginService.getMacroName();
        // The search is paged by offset and size. Pages are found by the macro's name string.
        SearchResults results = pageSearchService.findPagesUsingMacro(macroName.getMacroName(), nextStart, workerCount);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (SearchResult result : results.getAll()) {
            AbstractPage page = pageSearchService.getPage(result);
            // Pages the given user may not view are skipped without notice.
            if (!permissionManager.hasPermission(user, Permission.VIEW, page)) {
                continue;
            }
            List<Map<String, String>> diagrams = new ArrayList<>();
            for (Map<String, String> macro : configurationService.getDiagrams(page.getId(), macroName)) {
                // String.valueOf turns a missing value into the text "null". This keeps Map.of,
                // which rejects null values, from throwing.
                diagrams.add(Map.of("vbcpEntId", String.valueOf(macro.get(ConfigurationService.VBCP_ENT_ID)),
                        "diagramName", String.valueOf(macro.get(macroName.getNameParameter()))));
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("pageId", page.getId());
            info.put("title", page.getTitle());
            info.put("spaceKey", page.getSpaceKey());
            info.put("diagrams", diagrams);
            pages.add(info);
        }
        // The unfiltered hit count drives paging, so permission filtering does not shift the
        // windows. For example, with 25 hits and workerCount 10, nextStart 0 gives 10, 10 gives
        // 20, and 20 gives -1 because 30 < 25 is false.
        int next = nextStart + workerCount < results.getUnfilteredResultsCount() ? nextStart + workerCount : -1;
        return Response.ok(Map.of("pages", pages, "nextStart", next), MediaType.APPLICATION_JSON).build();
    }
}
