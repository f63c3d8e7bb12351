// Stand-in for Confluence's API (not Atlassian code): runs content searches for macro usage over the pages of the site, in pages of offset and limit.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.api.service.search.MacroUsage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {

    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;

    public SearchManager(PageManager pageManager, XhtmlContent xhtmlContent) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
    }

    public SearchResults search(ISearch search) throws InvalidSearchException {
        // This stub runs only macro-usage queries and throws InvalidSearchException for any other
        // query, whereas Confluence runs the other query types too.
        if (!(search.getQuery() instanceof MacroUsageQuery)) {
            throw new InvalidSearchException("Unsupported query: " + search.getQuery());
        }
        String macroName = ((MacroUsageQuery) search.getQuery()).getMacroName();
        List<SearchResult> found = new ArrayList<>();
        for (Page page : MacroUsage.pagesUsing(pageManager, xhtmlContent, macroName)) {
            found.add(new SearchResult(page));
        }
        return new SearchResults(MacroUsage.part(found, search.getStartOffset(), search.getLimit()), found.size());
    }
}
