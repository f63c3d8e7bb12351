/*
 * Checks the Confluence 8 search bridge: query, sort, offset and limit pass through, but the
 * filter given is not kept. The supported range holds 8.0.0 and 8.9.3, while 9.0.0 and 7.19.26
 * both fall outside it.
 */
package de.prilavik.confluence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;

import org.junit.jupiter.api.Test;

class ContentSearch80Test {

    @Test
    void buildsTheSearchWithoutTheFilterForConfluence8() {
        SearchQuery query = new SearchQuery() { };
        SearchSort sort = new SearchSort() { };
        ContentSearchBridge bridge = new ContentSearch80();

        ContentSearch search = bridge.getContentSearch(query, sort, new SearchFilter() { }, 0, 500);

        assertSame(query, search.getQuery());
        assertSame(sort, search.getSort());
        // The filter argument is dropped, and the built search reports null for it.
        assertNull(search.getSearchFilter());
        assertEquals(0, search.getStartOffset());
        assertEquals(500, search.getLimit());
        SupportedVersions versions = bridge.getSupportedVersions();
        assertTrue(versions.contains(new Version("8.0.0")));
        assertTrue(versions.contains(new Version("8.9.3")));
        assertFalse(versions.contains(new Version("9.0.0")));
        assertFalse(versions.contains(new Version("7.19.26")));
    }
}
