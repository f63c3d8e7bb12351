/*
 * Finds the pages that use a macro. The search query comes from the ContentSearchBridge that
 * BridgeManager picks for the running Confluence version, and the SearchManager runs it.
 * findAllPagesUsingMacro pages through findPagesUsingMacro in steps of PART. getPage turns each
 * result's Hibernate handle into a page through PageManager.
 */
package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.core.persistence.hibernate.HibernateHandle;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;

import de.prilavik.confluence.ContentSearchBridge;
import de.prilavik.confluence.enterprisecore.apiManager.BridgeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the pages that use a macro, through the search of the Confluence version that runs.
 */
public class PageSearchService {

    /**
     * Number of results fetched per search when collecting every page.
     */
    private static final int PART = 100;

    private final SearchManager searchManager;
    private final BridgeManager<ContentSearchBridge> contentSearchBridgeManager;
    private final PageManager pageManager;

    public PageSearchService(SearchManager searchManager, BridgeManager<ContentSearchBridge> contentSearchBridgeManager,
                             PageManager pageManager) {
        this.searchManager = searchManager;
        this.contentSearchBridgeManager = contentSearchBridgeManager;
        this.pageManager = pageManager;
    }

    /**
     * @return the part of the pages using the macro that starts at start, with the count of all
     */
    public SearchResults findPagesUsingMacro(String macroName, int start, int limit) {
        try {
            // The bridge is chosen anew on every call; getBridge throws IllegalStateException when
            // no bridge supports the running version.
            return searchManager.search(contentSearchBridgeManager.getBridge()
                    .getContentSearch(new MacroUsageQuery(macroName), null, null, start, limit));
        } catch (InvalidSearchException e) {
            // The checked search failure is rethrown unchecked, so callers need not declare it.
            throw new IllegalStateException("Cannot search the pages using " + macroName, e);
        }
    }

    /**
     * @return every page using the macro
     */
    public List<AbstractPage> findAllPagesUsingMacro(String macroName) {
        List<AbstractPage> pages = new ArrayList<>();
        SearchResults results;
        int start = 0;
        do {
            results = findPagesUsingMacro(macroName, start, PART);
            results.getAll().forEach(result -> pages.add(getPage(result)));
            // Loop trace: with 250 unfiltered results, start goes 0, 100, 200, 300 and stops after
            // three searches. With 0 results, one search runs and the list stays empty.
            start += PART;
        } while (results.getUnfilteredResultsCount() > start);
        return pages;
    }

    public AbstractPage getPage(SearchResult result) {
        // The cast requires each result's handle to be a HibernateHandle; its id is the page id.
        return pageManager.getAbstractPage(((HibernateHandle) result.getHandle()).getId());
    }
}
