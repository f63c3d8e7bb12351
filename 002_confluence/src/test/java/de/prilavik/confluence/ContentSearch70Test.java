/*
 * Checks that the Confluence 7 search bridge passes the same query, sort and filter objects, the
 * offset and the limit into the built search. The supported range it reports runs from 7.0.0 up
 * to, but not including, 8.0.0.
 */
package de.prilavik.confluence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;

import org.junit.jupiter.api.Test;

class ContentSearch70Test {

    @Test
    void buildsTheSearchWithItsFilterForConfluence7() {
        // Empty anonymous implementations serve only as distinct objects, so assertSame proves
        // these very instances were handed on.
        SearchQuery query = new SearchQuery() { };
        SearchSort sort = new SearchSort() { };
        SearchFilter filter = new SearchFilter() { };
        ContentSearchBridge bridge = new ContentSearch70();

        ContentSearch search = bridge.getContentSearch(query, sort, filter, 20, 10);

        assertSame(query, search.getQuery());
        assertSame(sort, search.getSort());
        assertSame(filter, search.getSearchFilter());
        assertEquals(20, search.getStartOffset());
        assertEquals(10, search.getLimit());
        SupportedVersions versions = bridge.getSupportedVersions();
        assertTrue(versions.contains(new Version("7.0.0")));
        assertTrue(versions.contains(new Version("7.19.26")));
        assertFalse(versions.contains(new Version("8.0.0")));
    }
}
