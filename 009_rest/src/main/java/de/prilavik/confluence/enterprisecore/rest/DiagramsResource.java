/*
 * Collects the diagram macros of the requested types on pages in one space, or in one page tree,
 * and leaves out pages the requesting user may not view. Both public methods only build a scope
 * predicate and hand it to find. find asks the page search for each type's pages, keeps those in
 * scope and viewable, and turns every macro found there into a map of type, name, id and page. The
 * result is ordered by the types as given, then by the search's page order, and is paged only once
 * it is complete.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;

import de.prilavik.confluence.enterprisecore.exceptions.AccessDeniedException;
import de.prilavik.confluence.enterprisecore.model.DiagramTypeEnum;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.PageSearchService;
import de.prilavik.confluence.enterprisecore.service.SerializationService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Finds the diagrams of the given types in a space or a page tree, on the pages the user may view.
 */
public class DiagramsResource {

    private final PageSearchService pageSearchService;
    private final ConfigurationService configurationService;
    private final PageManager pageManager;
    private final AuthValidator authValidator;
    private final SerializationService serializationService;

    public DiagramsResource(PageSearchService pageSearchService, ConfigurationService configurationService,
                            PageManager pageManager, AuthValidator authValidator, SerializationService serializationService) {
        this.pageSearchService = pageSearchService;
        this.configurationService = configurationService;
        this.pageManager = pageManager;
        this.authValidator = authValidator;
        this.serializationService = serializationService;
    }

    public Response findDiagramsInSpace(HttpServletRequest request, String spaceKey, int start, int limit,
                                        DiagramTypeEnum[] diagramTypes) {
        // Case-sensitive exact match on the page's space key.
        return find(request, page -> page.getSpaceKey().equals(spaceKey), start, limit, diagramTypes);
    }

    public Response findDiagramsByRootPage(HttpServletRequest request, Long pageId, int start, int limit,
                                           DiagramTypeEnum[] diagramTypes) {
        Page root = pageManager.getPage(pageId);
        if (root == null) {
            // An unknown root page gives 404 before any search runs.
            return serializationService.serialize("Page not found.", Response.Status.NOT_FOUND);
        }
        // The descendant ids are copied into a new list so the root's id can be added, which makes
        // the root's own diagrams count too.
        List<Long> tree = new ArrayList<>(pageManager.getDescendantIds(root));
        tree.add(pageId);
        return find(request, page -> tree.contains(page.getId()), start, limit, diagramTypes);
    }

    /**
     * @return the diagrams from start on, at most limit of them
     */
    private Response find(HttpServletRequest request, Predicate<AbstractPage> inScope, int start, int limit,
                          DiagramTypeEnum[] diagramTypes) {
        List<Map<String, Object>> diagrams = new ArrayList<>();
        // One permission context serves the whole request and is reused for every page checked.
        AuthValidator.Context user = authValidator.createContext(request);
        for (DiagramTypeEnum type : diagramTypes) {
            for (AbstractPage page : pageSearchService.findAllPagesUsingMacro(type.getMacroName().getMacroName())) {
                // Scope is tested first, so pages outside it never reach the permission check.
                if (!inScope.test(page) || !mayView(user, page)) {
                    continue;
                }
                // A page holding several macros of the type yields one entry per macro.
                for (Map<String, String> macro : configurationService.getDiagrams(page.getId(), type.getMacroName())) {
                    Map<String, Object> diagram = new LinkedHashMap<>();
                    diagram.put("diagramType", type);
                    diagram.put("diagramName", macro.get(type.getMacroName().getNameParameter()));
                    diagram.put("vbcpEntId", macro.get(ConfigurationService.VBCP_ENT_ID));
                    diagram.put("pageId", page.getId());
                    diagram.put("pageTitle", page.getTitle());
                    diagram.put("spaceKey", page.getSpaceKey());
                    diagrams.add(diagram);
                }
            }
        }
        // from is clamped to [0, size] and the count to [0, size - from]. With 5 diagrams, start 3
        // and limit 10 give from 3 and count min(2, 10) = 2, so subList(3, 5). Start -1 acts as 0,
        // and start 9 gives an empty list.
        int from = Math.min(Math.max(0, start), diagrams.size());
        return serializationService.serialize(diagrams.subList(from, from + Math.min(diagrams.size() - from, Math.max(0, limit))));
    }

    /**
     * A denial arrives as AccessDeniedException and becomes false; any other exception still
     * propagates.
     */
    private static boolean mayView(AuthValidator.Context user, AbstractPage page) {
        try {
            user.checkPagePermission(page.getId(), Permission.VIEW);
            return true;
        } catch (AccessDeniedException e) {
            return false;
        }
    }
}
