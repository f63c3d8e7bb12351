// Stand-in for Confluence's API (not Atlassian code): a content search with both the 7.x and the 8.x constructors.
package com.atlassian.confluence.search.v2;

public class ContentSearch implements ISearch {

    private final SearchQuery query;
    private final SearchSort sort;
    private final SearchFilter searchFilter;
    private final int startOffset;
    private final int limit;

    public ContentSearch(SearchQuery query, SearchSort sort, SearchFilter searchFilter, int startOffset, int limit) {
        this.query = query;
        this.sort = sort;
        this.searchFilter = searchFilter;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    public ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        this(query, sort, (SearchFilter) null, startOffset, limit);
    }

    @Override
    public SearchQuery getQuery() {
        return query;
    }

    public SearchSort getSort() {
        return sort;
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public int getLimit() {
        return limit;
    }
}
