/*
 * Stores, deletes and reads diagram links through DiagramLinkService, and wraps the results in
 * Responses, mostly through SerializationService. The read methods pass start and limit on
 * unchanged. Each sync method first gathers the links to check: the outgoing links of every space,
 * the outgoing links of one space, or the outgoing and incoming links of one page. sync then
 * deletes each link whose source or target diagram ConfigurationService can no longer find, and
 * reports how many it deleted.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import de.prilavik.confluence.enterprisecore.model.DiagramLinkModel;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.DiagramLinkService;
import de.prilavik.confluence.enterprisecore.service.SerializationService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The diagram links of the app: stored, deleted, read with the diagrams' names, and synced with the diagrams that
 * still are on their pages.
 */
public class DiagramLinksResource {

    /**
     * Used as the limit, together with offset 0, so that each sync reads all matching links in a
     * single part instead of paging.
     */
    private static final int ALL = Integer.MAX_VALUE;

    private final DiagramLinkService diagramLinkService;
    private final ConfigurationService configurationService;
    private final IPluginService pluginService;
    private final PageManager pageManager;
    private final SpaceManager spaceManager;
    private final SerializationService serializationService;

    public DiagramLinksResource(DiagramLinkService diagramLinkService, ConfigurationService configurationService,
                                IPluginService pluginService, PageManager pageManager, SpaceManager spaceManager,
                                SerializationService serializationService) {
        this.diagramLinkService = diagramLinkService;
        this.configurationService = configurationService;
        this.pluginService = pluginService;
        this.pageManager = pageManager;
        this.spaceManager = spaceManager;
        this.serializationService = serializationService;
    }

    public Response addLink(DiagramLinkModel link) {
        // Answers 201 Created with no body, whatever the service did with the link.
        diagramLinkService.putLinkAnyCase(link);
        return Response.status(Response.Status.CREATED).build();
    }

    public Response deleteLink(DiagramLinkModel link) {
        diagramLinkService.deleteLink(link);
        return Response.noContent().build();
    }

    public Response deleteAllLinks() {
        diagramLinkService.deleteAllLinks();
        return Response.noContent().build();
    }

    public Response getIncomingLinksWithNameForModel(HttpServletRequest request, Long pageId, String vbcpEntId,
                                                     Integer start, Integer limit) {
        return serializationService.serialize(
                diagramLinkService.getIncomingLinksWithNameForPageIdAndVbcpEntId(request, pageId, vbcpEntId, start, limit));
    }

    public Response getAllLinksWithNamesForSpace(HttpServletRequest request, String spaceKey, Integer start, Integer limit) {
        return serializationService.serialize(
                diagramLinkService.getAllLinksWithNamesForSpace(request, spaceKey, start, limit));
    }

    public Response getAllLinksWithNamesForPage(HttpServletRequest request, Long pageId, Integer start, Integer limit) {
        Page page = pageManager.getPage(pageId);
        // A missing page answers 404 before the service is called, so
        // getAllLinksWithNamesForPageTree only ever gets an existing page.
        if (page == null) {
            return serializationService.serialize("Page not found.", Response.Status.NOT_FOUND);
        }
        return serializationService.serialize(
                diagramLinkService.getAllLinksWithNamesForPageTree(request, page, start, limit));
    }

    public Response syncAllLinks() {
        List<DiagramLinkModel> links = new ArrayList<>();
        // Only outgoing links are gathered per space; a link found under more than one space is
        // removed as a duplicate in sync.
        for (Space space : spaceManager.getAllSpaces()) {
            links.addAll(diagramLinkService.getOutgoingLinksForSpaceKey(space.getKey(), 0, ALL));
        }
        return sync(links);
    }

    public Response syncLinksForSpace(String spaceKey) {
        return sync(diagramLinkService.getOutgoingLinksForSpaceKey(spaceKey, 0, ALL));
    }

    public Response syncLinksForPage(Long pageId) {
        // Outgoing and incoming links are joined, so a link from the page to itself can appear
        // twice; sync removes such duplicates.
        List<DiagramLinkModel> links = new ArrayList<>(diagramLinkService.getOutgoingLinksForPageId(pageId, 0, ALL));
        links.addAll(diagramLinkService.getIncomingLinksForPageId(pageId, 0, ALL));
        return sync(links);
    }

    /**
     * Deletes the links whose source or target diagram is no longer on its page.
     *
     * @return how many links were deleted
     */
    private Response sync(List<DiagramLinkModel> links) {
        int deleted = 0;
        // The LinkedHashSet drops links that are equal under DiagramLinkModel.equals, keeping the
        // first one's order, so that the same link is not deleted and counted twice.
        for (DiagramLinkModel link : new LinkedHashSet<>(links)) {
            // The check short-circuits: the target is looked up only when the source diagram still
            // exists.
            if (!exists(link.getSourcePageId(), link.getSourceVbcpEntId(), link.getSourceDiagramType())
                    || !exists(link.getTargetPageId(), link.getTargetVbcpEntId(), link.getTargetDiagramType())) {
                diagramLinkService.deleteLink(link);
                deleted++;
            }
        }
        // Answers, for example, {"deletedLinks": 3} after three links were deleted, or
        // {"deletedLinks": 0} for an empty list.
        return serializationService.serialize(Map.of("deletedLinks", deleted));
    }

    private boolean exists(Long pageId, String vbcpEntId, String diagramType) {
        // A diagram counts as present when ConfigurationService returns any non-null parameters
        // for the page, the entity id and the macro name that pluginService maps the diagram type
        // to.
        return configurationService.getDiagramParameters(pageId, vbcpEntId, pluginService.getMacroName(diagramType)) != null;
    }
}
