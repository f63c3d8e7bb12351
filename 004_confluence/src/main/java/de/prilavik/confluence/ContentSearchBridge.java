package de.prilavik.confluence;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;

/**
 * The Interface ContentSearchBridge.
 */
public interface ContentSearchBridge extends Bridge {

    /**
     * Gets the content search.
     *
     * @param searchQuery the search query
     * @param searchSort  the search sort
     * @param scope       the scope
     * @param startIndex  the start index
     * @param maxNumber   the max number
     * @return the content search
     */
    ContentSearch getContentSearch(SearchQuery searchQuery, SearchSort searchSort, Object scope, int startIndex,
                                   int maxNumber);
}
