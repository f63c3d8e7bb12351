/*
 * For each configured macro name, asks PageSearchService for one part of up to PART pages that use
 * the macro, starting at start. It reports each page's id, title and space key together with the
 * macro's total count. A single nextStart serves all macros, so the caller passes it back until it
 * is -1.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;

import de.prilavik.confluence.enterprisecore.service.PageSearchService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells which pages use the app's macros, a part at a time.
 */
public class MacroUsageAnalysisResource {

    /**
     * The part size: the most pages listed per macro in one call.
     */
    static final int PART = 20;

    private final PageSearchService pageSearchService;
    private final List<String> macroNames;

    public MacroUsageAnalysisResource(PageSearchService pageSearchService, List<String> macroNames) {
        this.pageSearchService = pageSearchService;
        this.macroNames = macroNames;
    }

    /**
     * @return for each macro the count of pages using it and the part of them from start; nextStart is -1 after the last part
     */
    public Response analyse(int start) {
        Map<String, Object> analysis = new LinkedHashMap<>();
        Map<String, Object> macros = new LinkedHashMap<>();
        boolean more = false;
        for (String macroName : macroNames) {
            // A negative start is clamped to 0 here and in every value derived below.
            SearchResults results = pageSearchService.findPagesUsingMacro(macroName, Math.max(0, start), PART);
            List<Map<String, Object>> pages = new ArrayList<>();
            for (SearchResult result : results.getAll()) {
                AbstractPage page = pageSearchService.getPage(result);
                // Each search hit is resolved to its page so that id, title and space key can be
                // read.
                pages.add(Map.of("pageId", page.getId(), "title", page.getTitle(), "spaceKey", page.getSpaceKey()));
            }
            macros.put(macroName, Map.of("total", results.getUnfilteredResultsCount(), "pages", pages));
            // more becomes true when any macro has pages beyond this part. For example, with start
            // 20 and a total of 45, 45 > 40 gives nextStart 40; with a total of exactly 40 there
            // is no further part. Later calls still query macros whose pages have already run out.
            more |= results.getUnfilteredResultsCount() > Math.max(0, start) + PART;
        }
        analysis.put("start", Math.max(0, start));
        analysis.put("nextStart", more ? Math.max(0, start) + PART : -1);
        analysis.put("macros", macros);
        return Response.ok(analysis, MediaType.APPLICATION_JSON).build();
    }
}
