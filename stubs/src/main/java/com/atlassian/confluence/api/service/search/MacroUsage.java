// Stand-in for Confluence's API (not Atlassian code): whether a page's body holds a macro of a name (shared by the searches).
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MacroUsage {

    private MacroUsage() {
    }

    public static boolean uses(XhtmlContent xhtmlContent, AbstractPage page, String macroName) {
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
