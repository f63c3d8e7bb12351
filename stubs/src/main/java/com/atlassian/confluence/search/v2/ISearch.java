// Stand-in for Confluence's API (not Atlassian code): a search the SearchManager can run.
package com.atlassian.confluence.search.v2;

public interface ISearch {
    SearchQuery getQuery();

    int getStartOffset();

    int getLimit();
}
