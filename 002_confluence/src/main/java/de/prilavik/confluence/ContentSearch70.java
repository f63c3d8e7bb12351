/*
 * Builds Confluence ContentSearch objects from query, sort, filter and paging arguments, and
 * reports the version range it covers, exported as a ContentSearchBridge service.
 */
package de.prilavik.confluence;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import org.springframework.stereotype.Component;

@ExportAsService(ContentSearchBridge.class)
@Component(value = "de.prilavik.confluence.ContentSearch70")
public class ContentSearch70 implements ContentSearchBridge {

    /**
     * Range runs from 7.0.0 inclusive up to 8.0.0 exclusive; both bounds are fixed per instance.
     */
    private final Version minimumInclusive = new Version("7.0.0");

    private final Version maximumExclusive = new Version("8.0.0");

    @Override
    public ContentSearch getContentSearch(final SearchQuery query, final SearchSort sort, final Object searchFilter, final int startOffset, final int limit) {
        // The filter is cast here, so a non-SearchFilter argument throws ClassCastException, while
        // null passes the cast unchanged.
        return new ContentSearch(query, sort, (SearchFilter) searchFilter, startOffset, limit);
    }

    @Override
    public SupportedVersions getSupportedVersions() {
        return new SupportedVersions(this.minimumInclusive, this.maximumExclusive);
    }
}
