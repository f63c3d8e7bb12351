// Stand-in for Confluence's API (not Atlassian code): the order of search results.
package com.atlassian.confluence.search.v2;

public interface SearchSort {
}
