// Stand-in for Confluence's API (not Atlassian code): the pages whose body holds a macro of a name, and one part
// of a result list (shared by the searches).
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public final class MacroUsage {

    private MacroUsage() {
    }

    public static List<Page> pagesUsing(PageManager pageManager, XhtmlContent xhtmlContent, String macroName) {
        return pageManager.getAllPages().stream().filter(page -> uses(xhtmlContent, page, macroName))
                .collect(Collectors.toList());
    }

    /** The results from start on, at most limit of them. */
    public static <T> List<T> part(List<T> all, int start, int limit) {
        int from = Math.min(start, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + limit, all.size())));
    }

    private static boolean uses(XhtmlContent xhtmlContent, AbstractPage page, String macroName) {
        AtomicBoolean found = new AtomicBoolean();
        try {
            xhtmlContent.handleMacroDefinitions(page.getBodyAsString(), new DefaultConversionContext(new PageContext(page)),
                    definition -> found.compareAndSet(false, macroName.equals(definition.getName())));
        } catch (XhtmlException e) {
            return false;
        }
        return found.get();
    }
}
