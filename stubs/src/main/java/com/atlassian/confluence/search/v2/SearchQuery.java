// Stand-in for Confluence's API (not Atlassian code): what a search looks for.
package com.atlassian.confluence.search.v2;

public interface SearchQuery {
}
