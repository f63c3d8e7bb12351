package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Reads the configuration of diagrams: a diagram is a macro of the app on a page, identified by its vbcpEntId
 * parameter; its name and configuration are that macro's parameters.
 */
@Component
public class ConfigurationService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationService.class);
    private static final String VBCP_ENT_ID = "vbcpEntId";

    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;

    public ConfigurationService(PageManager pageManager, XhtmlContent xhtmlContent) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
    }

    /**
     * @return the name of the diagram, or null if the page holds no such diagram
     */
    public String getDiagramNameAsString(Long pageId, String vbcpEntId, MacroNameEnum macroName) {
        if (pageId == null || macroName == null) {
            return null;
        }
        for (MacroDefinition macro : getMacros(pageManager.getAbstractPage(pageId), macroName)) {
            if (vbcpEntId != null && vbcpEntId.equals(macro.getParameter(VBCP_ENT_ID))) {
                return macro.getParameter(macroName.getNameParameter());
            }
        }
        return null;
    }

    /**
     * @return the macros of this name on the page; none for an unknown page
     */
    private List<MacroDefinition> getMacros(AbstractPage page, MacroNameEnum macroName) {
        List<MacroDefinition> macros = new ArrayList<>();
        if (page == null) {
            return macros;
        }
        try {
            xhtmlContent.handleMacroDefinitions(page.getBodyAsString(), new DefaultConversionContext(new PageContext(page)),
                    macro -> {
                        if (macroName.getMacroName().equals(macro.getName())) {
                            macros.add(macro);
                        }
                    });
        } catch (XhtmlException e) {
            log.error("Cannot read the macros of page {}", page.getId(), e);
        }
        return macros;
    }
}
