// Stand-in for Confluence's API (not Atlassian code): a filter on search results (Confluence 7.x).
package com.atlassian.confluence.search.v2;

public interface SearchFilter {
}
