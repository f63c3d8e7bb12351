package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Reads and writes the configuration of diagrams: a diagram is a macro of the app on a page, identified by its vbcpEntId
 * parameter (or by its macro id); its name and configuration are that macro's parameters.
 */
@Component
public class ConfigurationService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationService.class);
    public static final String VBCP_ENT_ID = "vbcpEntId";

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
        Map<String, String> parameters = getDiagramParameters(pageId, vbcpEntId, macroName);
        return parameters == null ? null : parameters.get(macroName.getNameParameter());
    }

    /**
     * @return the parameters of the diagram with this vbcpEntId on the page, or null if there is none
     */
    public Map<String, String> getDiagramParameters(Long pageId, String vbcpEntId, MacroNameEnum macroName) {
        return find(pageId, macroName, byVbcpEntId(vbcpEntId));
    }

    /**
     * @return the parameters of each of the app's macros on the page; none for an unknown page
     */
    public List<Map<String, String>> getDiagrams(Long pageId, MacroNameEnum macroName) {
        return findAll(pageId, macroName, macro -> true);
    }

    /**
     * @return the parameters of the app's macro with this macro id on the page, or null if there is none
     */
    public Map<String, String> getMacroParameters(Long pageId, String macroId, MacroNameEnum macroName) {
        return find(pageId, macroName, byMacroId(macroId));
    }

    /**
     * Sets the parameters of the diagram with this vbcpEntId and saves the page.
     *
     * @return false if the page holds no such diagram
     */
    public boolean updateDiagramParameters(Long pageId, String vbcpEntId, MacroNameEnum macroName,
                                           Map<String, String> parameters) {
        return update(pageId, macroName, byVbcpEntId(vbcpEntId), parameters);
    }

    /**
     * Sets the parameters of the app's macro with this macro id and saves the page.
     *
     * @return false if the page holds no such macro
     */
    public boolean updateMacroParameters(Long pageId, String macroId, MacroNameEnum macroName,
                                         Map<String, String> parameters) {
        return update(pageId, macroName, byMacroId(macroId), parameters);
    }

    private static Predicate<MacroDefinition> byVbcpEntId(String vbcpEntId) {
        return macro -> vbcpEntId != null && vbcpEntId.equals(macro.getParameter(VBCP_ENT_ID));
    }

    private static Predicate<MacroDefinition> byMacroId(String macroId) {
        return macro -> macro.getMacroId().isDefined() && macro.getMacroId().get().getId().equals(macroId);
    }

    private Map<String, String> find(Long pageId, MacroNameEnum macroName, Predicate<MacroDefinition> which) {
        List<Map<String, String>> found = findAll(pageId, macroName, which);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Map<String, String>> findAll(Long pageId, MacroNameEnum macroName, Predicate<MacroDefinition> which) {
        List<Map<String, String>> found = new ArrayList<>();
        AbstractPage page = pageId == null || macroName == null ? null : pageManager.getAbstractPage(pageId);
        if (page == null) {
            return found;
        }
        try {
            xhtmlContent.handleMacroDefinitions(page.getBodyAsString(), new DefaultConversionContext(new PageContext(page)),
                    macro -> {
                        if (macroName.getMacroName().equals(macro.getName()) && which.test(macro)) {
                            found.add(new LinkedHashMap<>(macro.getParameters()));
                        }
                    });
        } catch (XhtmlException e) {
            log.error("Cannot read the macros of page {}", pageId, e);
        }
        return found;
    }

    private boolean update(Long pageId, MacroNameEnum macroName, Predicate<MacroDefinition> which,
                           Map<String, String> parameters) {
        if (find(pageId, macroName, which) == null) {
            return false;
        }
        AbstractPage page = pageManager.getAbstractPage(pageId);
        try {
            page.setBodyAsString(xhtmlContent.updateMacroDefinitions(page.getBodyAsString(),
                    new DefaultConversionContext(new PageContext(page)), macro -> {
                        if (macroName.getMacroName().equals(macro.getName()) && which.test(macro)) {
                            parameters.forEach(macro::setParameter);
                        }
                        return macro;
                    }));
        } catch (XhtmlException e) {
            log.error("Cannot write the macros of page {}", pageId, e);
            return false;
        }
        pageManager.saveContentEntity(page, DefaultSaveContext.SUPPRESS_NOTIFICATIONS);
        return true;
    }
}
