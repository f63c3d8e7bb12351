/*
 * Rewrites every free macro of the given kind on the site into the enterprise macro of the same
 * kind, one page at a time. The page search supplies the pages whose body uses the free macro
 * name. For each page, Confluence's XHTML API rewrites the macro definitions in the storage body,
 * the page is saved without notifications, and the page's count is added to the total. A page
 * whose body raises an XhtmlException is logged and not saved, and progress still advances past
 * it.
 */
package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrades the free app's macros to the enterprise app's macro, keeping their parameters.
 */
public class UpgradeService {

    private static final Logger log = LoggerFactory.getLogger(UpgradeService.class);

    private final PageSearchService pageSearchService;
    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;

    public UpgradeService(PageSearchService pageSearchService, PageManager pageManager, XhtmlContent xhtmlContent) {
        this.pageSearchService = pageSearchService;
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
    }

    /**
     * Turns every free macro of the app on the site into the enterprise macro.
     *
     * @param progress gets the percentage done after each page
     * @return how many macros were upgraded
     */
    public int upgradeMacros(MacroNameEnum macroName, IntConsumer progress) {
        // The running total over all pages, read once the loop ends.
        AtomicInteger upgraded = new AtomicInteger();
        var pages = pageSearchService.findAllPagesUsingMacro(macroName.getFreeMacroName());
        for (int i = 0; i < pages.size(); i++) {
            AbstractPage page = pages.get(i);
            // This is an AtomicInteger because the macro callback may capture only effectively
            // final variables; a fresh counter per page keeps a failed page out of the total.
            AtomicInteger onPage = new AtomicInteger();
            try {
                page.setBodyAsString(xhtmlContent.updateMacroDefinitions(page.getBodyAsString(),
                        new DefaultConversionContext(new PageContext(page)), macro -> {
                            // Only definitions with the free name are renamed; the same definition
                            // object is returned, so its parameters and body stay as they were and
                            // other macros pass through untouched.
                            if (macroName.getFreeMacroName().equals(macro.getName())) {
                                macro.setName(macroName.getMacroName());
                                onPage.incrementAndGet();
                            }
                            return macro;
                        }));
                pageManager.saveContentEntity(page, DefaultSaveContext.SUPPRESS_NOTIFICATIONS);
                // This is reached only after the save returns, so a page that failed to parse adds
                // nothing.
                upgraded.addAndGet(onPage.get());
            } catch (XhtmlException e) {
                log.error("Cannot upgrade the macros of page {}", page.getId(), e);
            }
            // This is an integer percentage of pages handled, failures included: with 3 pages it
            // reports 33, 66 and 100. With no pages the loop never runs, progress is never called
            // and 0 is returned.
            progress.accept(100 * (i + 1) / pages.size());
        }
        return upgraded.get();
    }
}
