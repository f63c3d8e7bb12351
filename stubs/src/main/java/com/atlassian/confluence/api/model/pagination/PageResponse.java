// Stand-in for Confluence's API (not Atlassian code): one part of a result list.
package com.atlassian.confluence.api.model.pagination;

import java.util.List;

public class PageResponse<T> {

    private final List<T> results;
    private final boolean hasMore;

    public PageResponse(List<T> results, boolean hasMore) {
        this.results = results;
        this.hasMore = hasMore;
    }

    public List<T> getResults() {
        return results;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
