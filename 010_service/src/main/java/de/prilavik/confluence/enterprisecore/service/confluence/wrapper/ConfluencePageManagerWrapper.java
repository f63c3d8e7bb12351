/*
 * Passes page lookups by id on to Confluence's PageManager, so callers depend on this component
 * rather than on the manager itself.
 */
package de.prilavik.confluence.enterprisecore.service.confluence.wrapper;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;

import org.springframework.stereotype.Component;

/**
 * Thin wrapper around Confluence's {@link PageManager}.
 */
@Component
public class ConfluencePageManagerWrapper {

    private final PageManager pageManager;

    public ConfluencePageManagerWrapper(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    /**
     * The boxed id is unboxed for the call, so a null id throws NullPointerException.
     */
    public AbstractPage getAbstractPage(Long id) {
        return pageManager.getAbstractPage(id);
    }
}
