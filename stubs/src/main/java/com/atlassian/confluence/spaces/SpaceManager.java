// Stand-in for Confluence's API (not Atlassian code): the spaces of the site, held in memory.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class SpaceManager {

    private final Map<Long, Space> spaces = new ConcurrentSkipListMap<>();
    private final PageManager pageManager;

    public SpaceManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void addSpace(Space space) {
        spaces.put(space.getId(), space);
    }

    public Space getSpace(long id) {
        return spaces.get(id);
    }

    public Space getSpace(String key) {
        for (Space space : spaces.values()) {
            if (space.getKey().equals(key)) {
                return space;
            }
        }
        return null;
    }

    public List<Space> getAllSpaces() {
        return new ArrayList<>(spaces.values());
    }

    /** The key of the page's space, or null for an unknown page. */
    public String getSpaceFromPageId(long pageId) {
        Page page = pageManager.getPage(pageId);
        return page == null ? null : page.getSpaceKey();
    }
}
