// Stand-in for Confluence's API (not Atlassian code): answers the CQL 'macro = "name" [and space = KEY]' over the pages of the site.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CQLSearchService {

    private static final Pattern MACRO_CQL = Pattern.compile(
            "\\s*macro\\s*=\\s*\"([^\"]+)\"\\s*(?:and\\s+space\\s*=\\s*\"?([^\"\\s]+)\"?\\s*)?", Pattern.CASE_INSENSITIVE);

    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;

    public CQLSearchService(PageManager pageManager, XhtmlContent xhtmlContent) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
    }

    public PageResponse<Content> searchContent(String cql, SimplePageRequest request) {
        Matcher matcher = MACRO_CQL.matcher(cql);
        // This stub understands only macro = "name", optionally followed by and space = KEY, and
        // throws IllegalArgumentException for any other query. Confluence's CQL service accepts
        // the whole language.
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unsupported CQL: " + cql);
        }
        String spaceKey = matcher.group(2);
        List<Content> found = new ArrayList<>();
        for (Page page : MacroUsage.pagesUsing(pageManager, xhtmlContent, matcher.group(1))) {
            if (spaceKey == null || spaceKey.equals(page.getSpaceKey())) {
                found.add(new Content(ContentId.of(page.getId())));
            }
        }
        return new PageResponse<>(MacroUsage.part(found, request.getStart(), request.getLimit()));
    }
}
