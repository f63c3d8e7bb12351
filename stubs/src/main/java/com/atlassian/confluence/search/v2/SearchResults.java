// Stand-in for Confluence's API (not Atlassian code): one part of the results of a search, with the count of all.
package com.atlassian.confluence.search.v2;

import java.util.List;

public class SearchResults {

    private final List<SearchResult> results;
    private final int unfilteredResultsCount;

    public SearchResults(List<SearchResult> results, int unfilteredResultsCount) {
        this.results = results;
        this.unfilteredResultsCount = unfilteredResultsCount;
    }

    public List<SearchResult> getAll() {
        return results;
    }

    public int getUnfilteredResultsCount() {
        return unfilteredResultsCount;
    }
}
