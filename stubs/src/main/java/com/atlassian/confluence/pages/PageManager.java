// Stand-in for Confluence's API (not Atlassian code): the pages of the site, held in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class PageManager {

    private final Map<Long, Page> pages = new ConcurrentSkipListMap<>();

    public void addPage(Page page) {
        pages.put(page.getId(), page);
    }

    public Page getPage(long id) {
        return pages.get(id);
    }

    public Page getPage(String spaceKey, String title) {
        for (Page page : pages.values()) {
            if (page.getSpaceKey().equals(spaceKey) && page.getTitle().equals(title)) {
                return page;
            }
        }
        return null;
    }

    public AbstractPage getAbstractPage(long id) {
        return pages.get(id);
    }

    public List<Page> getPages(Space space, boolean currentOnly) {
        List<Page> result = new ArrayList<>();
        for (Page page : pages.values()) {
            if (space != null && page.getSpace().getId() == space.getId()) {
                result.add(page);
            }
        }
        return result;
    }

    /** The ids of the page's children, their children and so on. */
    public List<Long> getDescendantIds(Page page) {
        List<Long> result = new ArrayList<>();
        for (Page child : pages.values()) {
            if (child.getParent() == page) {
                result.add(child.getId());
                result.addAll(getDescendantIds(child));
            }
        }
        return result;
    }

    public List<Page> getAllPages() {
        return new ArrayList<>(pages.values());
    }

    /** The pages are the stored objects, so a save only counts a new version. */
    public void saveContentEntity(ContentEntityObject content, SaveContext saveContext) {
        content.setVersion(content.getVersion() + 1);
    }

    public void trashPage(AbstractPage page) {
        pages.remove(page.getId());
    }
}
