/*
 * Looks up a page by id and answers ordered maps of id, title and url, with urls built from the
 * global base URL. getPageProperty adds space and version fields. getBreadcrumb walks the parent
 * chain and puts the space first. Both answer 404 with no body when the page does not exist.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.setup.settings.SettingsManager;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of a page and its breadcrumb, with links from the site's base URL.
 */
public class PagePropertyResource {

    private final PageManager pageManager;
    private final SettingsManager settingsManager;

    public PagePropertyResource(PageManager pageManager, SettingsManager settingsManager) {
        this.pageManager = pageManager;
        this.settingsManager = settingsManager;
    }

    /**
     * @return the page's id, title, space, version and link
     */
    public Response getPageProperty(long pageId) {
        Page page = pageManager.getPage(pageId);
        if (page == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // entry returns a mutable LinkedHashMap, so the extra fields follow id, title and url in
        // the JSON.
        Map<String, Object> property = entry(page.getId(), page.getTitle(), pageUrl(page));
        property.put("spaceKey", page.getSpaceKey());
        property.put("spaceName", page.getSpace().getName());
        property.put("version", page.getVersion());
        return Response.ok(property, MediaType.APPLICATION_JSON).build();
    }

    /**
     * @return the space, the ancestors from the top down and the page, each with its link
     */
    public Response getBreadcrumb(long pageId) {
        Page page = pageManager.getPage(pageId);
        if (page == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        List<Map<String, Object>> breadcrumb = new ArrayList<>();
        // Walking up the parents and inserting at index 0 gives top-down order. For page C under B
        // under A, the list becomes [A, B, C], with the page itself last.
        for (Page ancestor = page; ancestor != null; ancestor = ancestor.getParent()) {
            breadcrumb.add(0, entry(ancestor.getId(), ancestor.getTitle(), pageUrl(ancestor)));
        }
        // Inserted at index 0 after the loop, so the space entry heads the list. It carries the
        // space's id and a /display/ link built from the space key.
        breadcrumb.add(0, entry(page.getSpace().getId(), page.getSpace().getName(),
                settingsManager.getGlobalSettings().getBaseUrl() + "/display/" + page.getSpaceKey()));
        return Response.ok(breadcrumb, MediaType.APPLICATION_JSON).build();
    }

    private String pageUrl(Page page) {
        // A viewpage.action link that addresses the page by id, so it does not depend on the
        // title.
        return settingsManager.getGlobalSettings().getBaseUrl() + "/pages/viewpage.action?pageId=" + page.getId();
    }

    /**
     * A LinkedHashMap keeps the keys in the order id, title, url.
     */
    private static Map<String, Object> entry(long id, String title, String url) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("title", title);
        entry.put("url", url);
        return entry;
    }
}
