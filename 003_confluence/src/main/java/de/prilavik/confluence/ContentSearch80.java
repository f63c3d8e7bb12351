/*
 * Supplies the Confluence 8 form of the content-search bridge: it builds a ContentSearch from
 * query, sort, start offset and limit, and reports the 8.0.0 to 9.0.0 version range it is declared
 * for.
 */
package de.prilavik.confluence;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import org.springframework.stereotype.Component;

/**
 * Exported under the bridge interface, so other components obtain it by that type.
 */
@ExportAsService(ContentSearchBridge.class)
@Component("de.prilavik.confluence.ContentSearch80")
public class ContentSearch80 implements ContentSearchBridge {

    private final Version minimumInclusive = new Version("8.0.0");
    private final Version maximumExclusive = new Version("9.0.0");

    @Override
    public ContentSearch getContentSearch(SearchQuery query, SearchSort sort, Object searchFilter, int startOffset, int limit) {
        // Argument order follows the ContentSearch constructor: query, sort, offset, limit.
        return new ContentSearch(query, sort, startOffset, limit);
    }

    @Override
    public SupportedVersions getSupportedVersions() {
        return new SupportedVersions(minimumInclusive, maximumExclusive);
    }
}
