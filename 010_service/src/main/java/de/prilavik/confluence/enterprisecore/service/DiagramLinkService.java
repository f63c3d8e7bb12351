/*
 * Stores diagram-to-diagram links as ActiveObjects DiagramLink rows and reads them back by source
 * or target page, element id or space key. Every read builds a Query that selects the eleven link
 * columns, filters them, orders them by ID and pages them with offset and limit.
 * getLinksMatchingQuery streams the matching rows into plain DiagramLinkModel objects. The "with
 * name" readers then pass each model through convertLinkWithNameEntityToModelWithPermissionCheck,
 * which adds diagram names and drops any link whose source or target page the requesting user may
 * not view. Writes create, update or delete rows matched on the link's identifying columns.
 */
package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.SpaceManager;
import com.google.common.base.Preconditions;

import de.prilavik.confluence.enterprisecore.ao.DiagramLink;
import de.prilavik.confluence.enterprisecore.exceptions.AccessDeniedException;
import de.prilavik.confluence.enterprisecore.model.DiagramLinkModel;
import de.prilavik.confluence.enterprisecore.model.DiagramLinkWithNameModel;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jakarta.servlet.http.HttpServletRequest;

import net.java.ao.Entity;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for persisting and retrieving {@link DiagramLinkModel}s. Used as a facade for all database operations.
 */

@Transactional
public class DiagramLinkService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagramLinkService.class);

    /**
     * Shared by every read and write in this class; the constructor null-checks only this
     * dependency, so the others fail only when a method that uses them is first called.
     */
    private final ActiveObjects ao;
    private final ConfigurationService configurationService;
    private final IPluginService pluginService;
    private final SpaceManager spaceManager;
    private final PageManager pageManager;
    private final AuthValidator authValidator;

    public DiagramLinkService(IPluginService pluginService,
                              SpaceManager spaceManager,
                              PageManager pageManager,
                              ActiveObjects ao,
                              ConfigurationService configurationService,
                              AuthValidator authValidator) {
        this.ao = Preconditions.checkNotNull(ao, "Active Objects Null @DiagramLinkService constructor");
        this.configurationService = configurationService;
        this.pluginService = pluginService;
        this.spaceManager = spaceManager;
        this.pageManager = pageManager;
        this.authValidator = authValidator;
    }

    /**
     * Outgoing links from one diagram, identified by its page and element id. Paging runs in the
     * database on ID order, so offset 20 with limit 10 returns the 21st to 30th matching rows by
     * ID.
     */
    public List<DiagramLinkModel> getOutgoingLinksForPageIdAndVbcpEntId(Long pageId, String vbcpEntId, int offset, int limit) {
        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("SOURCE_PAGE_ID = ? AND SOURCE_VBCP_ENT_ID = ?", pageId, vbcpEntId)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksMatchingQuery(query);
    }

    /**
     * Same as the page-and-element variant but covers every diagram on the page;
     * getAllLinksWithNamesForPageTree calls it with offset 0 and Integer.MAX_VALUE to fetch
     * everything.
     */
    public List<DiagramLinkModel> getOutgoingLinksForPageId(Long pageId, int offset, int limit) {
        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("SOURCE_PAGE_ID = ?", pageId)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksMatchingQuery(query);
    }

    /**
     * Filters on the stored SOURCE_SPACE_KEY, which putLinkAnyCase resolves from the source page
     * when a link is created.
     */
    public List<DiagramLinkModel> getOutgoingLinksForSpaceKey(String spaceKey, int offset, int limit) {
        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("SOURCE_SPACE_KEY = ?", spaceKey)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksMatchingQuery(query);
    }

    /**
     * Incoming links to one diagram, enriched with names. Paging happens before the permission
     * filter, so a page can hold fewer than limit entries even when more links exist.
     */
    public List<DiagramLinkWithNameModel> getIncomingLinksWithNameForPageIdAndVbcpEntId(HttpServletRequest request, Long pageId, String vbcpEntId, int offset, int limit) {
        LOGGER.info("Looking for diagrams matching given pageId and vbcpEntId.");

        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("TARGET_PAGE_ID = ? AND TARGET_VBCP_ENT_ID = ?", pageId, vbcpEntId)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksWithNamesMatchingQuery(request, query);
    }

    /**
     * Incoming links for every diagram on the target page, returned without names or permission
     * checks.
     */
    public List<DiagramLinkModel> getIncomingLinksForPageId(Long pageId, int offset, int limit) {
        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("TARGET_PAGE_ID = ?", pageId)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksMatchingQuery(query);
    }

    /**
     * Requires both the target page id and the stored target space key to match.
     */
    public List<DiagramLinkModel> getAllIncomingLinksForPageIdAndSpaceKey(Long pageId, String spaceKey, int offset, int limit) {
        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("TARGET_PAGE_ID = ? AND TARGET_SPACE_KEY = ?", pageId, spaceKey)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksMatchingQuery(query);
    }

    /**
     * Outgoing counterpart of the method above, matching the source page id and the stored source
     * space key.
     */
    public List<DiagramLinkModel> getAllOutgoingLinksForPageIdAndSpaceKey(Long pageId, String spaceKey, int offset, int limit) {
        Query query = Query.select("ID, ELEMENT_NAME, ELEMENT_TYPE, SOURCE_VBCP_ENT_ID, SOURCE_PAGE_ID, SOURCE_SPACE_KEY, " +
                "SOURCE_DIAGRAM_TYPE, TARGET_VBCP_ENT_ID, TARGET_PAGE_ID, TARGET_SPACE_KEY, TARGET_DIAGRAM_TYPE")
                .where("SOURCE_PAGE_ID = ? AND SOURCE_SPACE_KEY = ?", pageId, spaceKey)
                .order("ID ASC")
                .offset(offset)
                .limit(limit);

        return getLinksMatchingQuery(query);
    }

    /**
     * Passes no criteria to deleteWithSQL, so the delete is not limited by any WHERE clause on the
     * DiagramLink table.
     */
    public void deleteAllLinks() {
        ao.deleteWithSQL(DiagramLink.class, null);
    }

    /**
     * Combines the outgoing links of the root page and all its descendants, then pages and
     * permission-filters them in memory.
     */
    public List<DiagramLinkWithNameModel> getAllLinksWithNamesForPageTree(HttpServletRequest request, Page page, int offset, int limit) {
        LOGGER.info("Looking for diagrams matching given source rootPage or its children.");

        Collection<Long> descendantsIds = pageManager.getDescendantIds(page);
        // The root's own links come first; the list returned by getLinksMatchingQuery is a new
        // ArrayList, so appending to it below is allowed.
        List<DiagramLinkModel> links = getOutgoingLinksForPageId(page.getId(), 0, Integer.MAX_VALUE);

        // Each descendant adds its links in the order getDescendantIds yields them, and within a
        // page they are in ID order. That combined order is what offset and limit apply to.
        for (Long pageId : descendantsIds) {
            links.addAll(getOutgoingLinksForPageId(pageId, 0, Integer.MAX_VALUE));
        }

        // Skip and limit run before the permission filter. For example, with offset 2 and limit 3
        // over links A to F, C, D and E are taken. If D's page is not viewable, only C and E are
        // returned.
        return links.stream()
                .skip(offset)
                .limit(limit)
                .map(link -> convertLinkWithNameEntityToModelWithPermissionCheck(request, link))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Offset and limit are applied in the database query, and the permission filter then removes
     * links, so results can be shorter than limit.
     */
    public List<DiagramLinkWithNameModel> getAllLinksWithNamesForSpace(HttpServletRequest request, String spaceKey, int offset, int limit) {
        LOGGER.info("Looking for diagrams matching given source spaceKey.");

        return getOutgoingLinksForSpaceKey(spaceKey, offset, limit).stream()
                .map(link -> convertLinkWithNameEntityToModelWithPermissionCheck(request, link))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public void updateLink(DiagramLinkModel oldLink, DiagramLinkModel newLink) {
        // Matches on the eight identifying columns of oldLink; the space keys are not part of the
        // match. Every matching row is updated, not just the first.
        for (DiagramLink link :
                ao.find(DiagramLink.class,
                        "SOURCE_PAGE_ID = ? AND SOURCE_VBCP_ENT_ID = ? AND TARGET_PAGE_ID = ? AND TARGET_VBCP_ENT_ID = ? AND " +
                                "ELEMENT_NAME = ? AND ELEMENT_TYPE = ? AND " +
                                "SOURCE_DIAGRAM_TYPE = ? AND TARGET_DIAGRAM_TYPE = ?",
                        oldLink.getSourcePageId(), oldLink.getSourceVbcpEntId(),
                        oldLink.getTargetPageId(), oldLink.getTargetVbcpEntId(),
                        oldLink.getElementName(), oldLink.getElementType(),
                        oldLink.getSourceDiagramType(), oldLink.getTargetDiagramType())) {

            // All ten columns are overwritten from newLink, including the matched ones. Space keys
            // are copied as given and are not looked up again as they are in putLinkAnyCase.
            link.setElementName(newLink.getElementName());
            link.setElementType(newLink.getElementType());
            link.setSourceSpaceKey(newLink.getSourceSpaceKey());
            link.setTargetVbcpEntId(newLink.getTargetVbcpEntId());
            link.setTargetPageId(newLink.getTargetPageId());
            link.setTargetSpaceKey(newLink.getTargetSpaceKey());
            link.setSourceVbcpEntId(newLink.getSourceVbcpEntId());
            link.setSourcePageId(newLink.getSourcePageId());
            link.setSourceDiagramType(newLink.getSourceDiagramType());
            link.setTargetDiagramType(newLink.getTargetDiagramType());
            link.save();
        }
    }

    /**
     * Saves a diagramLinkModel as a new AO entry, looking up the space keys via the source and target page ids.
     *
     * @param linkModel - {@link DiagramLinkModel}
     */
    public void putLinkAnyCase(DiagramLinkModel linkModel) {
        LOGGER.info("Looking for space keys for given link to be saved to database.");

        // Any space keys already on the model are ignored. The keys are derived from the page ids,
        // so the space-key queries above see whatever the lookup returns at creation time.
        String sourceSpaceKey = spaceManager.getSpaceFromPageId(linkModel.getSourcePageId());
        String targetSpaceKey = spaceManager.getSpaceFromPageId(linkModel.getTargetPageId());

        LOGGER.info("Creating new link entity.");
        // create inserts the row immediately; the setters below fill its columns and save()
        // persists them.
        DiagramLink link = ao.create(DiagramLink.class);
        link.setSourcePageId(linkModel.getSourcePageId());
        link.setSourceSpaceKey(sourceSpaceKey);
        link.setSourceVbcpEntId(linkModel.getSourceVbcpEntId());
        link.setSourceDiagramType(linkModel.getSourceDiagramType());
        link.setTargetDiagramType(linkModel.getTargetDiagramType());
        link.setTargetPageId(linkModel.getTargetPageId());
        link.setTargetSpaceKey(targetSpaceKey);
        link.setTargetVbcpEntId(linkModel.getTargetVbcpEntId());
        link.setElementName(linkModel.getElementName());
        link.setElementType(linkModel.getElementType());

        LOGGER.info("Saving new link to database.");
        link.save();
    }

    /**
     * Deletes the first database entry matching given {@link DiagramLinkModel} if one is present.
     */
    public void deleteLink(DiagramLinkModel linkModel) {
        LOGGER.info("Looking for link entity matching given link model to delete.");
        // Uses the same eight-column match as updateLink, so space keys do not affect which row is
        // chosen.
        DiagramLink[] links = ao.find(DiagramLink.class, "SOURCE_PAGE_ID = ? AND SOURCE_VBCP_ENT_ID = ? AND TARGET_PAGE_ID = ? AND TARGET_VBCP_ENT_ID = ? AND " +
                        "ELEMENT_NAME = ? AND ELEMENT_TYPE = ? AND " +
                        "SOURCE_DIAGRAM_TYPE = ? AND TARGET_DIAGRAM_TYPE = ?",
                linkModel.getSourcePageId(), linkModel.getSourceVbcpEntId(),
                linkModel.getTargetPageId(), linkModel.getTargetVbcpEntId(),
                linkModel.getElementName(), linkModel.getElementType(),
                linkModel.getSourceDiagramType(), linkModel.getTargetDiagramType());

        // An empty result is not an error; the method just logs and returns.
        if (links.length < 1) {
            LOGGER.info("No link entity matching given link model found.");
            return;
        }

        LOGGER.info("Deleting link entity from database.");
        // Only the first match is removed. If the same link was saved twice by putLinkAnyCase, one
        // copy remains until deleteLink is called again.
        ao.delete(links[0]);
    }

    /**
     * Passes the entity class, the raw criteria and its parameters straight to ActiveObjects, with
     * no link-specific handling.
     */
    public void deleteWithQuery(Class<? extends Entity> clazz, String query, Object... params) {
        ao.deleteWithSQL(clazz, query, params);
    }

    //############################ PRIVATE UTILITIES ##############################################//

    /**
     * Collects Diagram Links matching a specific query from Active Objects store into a list.
     *
     * @param query - {@link Query}
     * @return {@link List <DiagramLinkModel>}
     */
    @SuppressWarnings("unchecked")
    private List<DiagramLinkModel> getLinksMatchingQuery(Query query) {
        // ao.stream hands each row to the collector callback instead of returning an array. The
        // collected entities are then converted after streaming finishes.
        AOStreamCollector<DiagramLink> collector = new AOStreamCollector<>();
        List<DiagramLinkModel> links = new ArrayList<>();

        // Streamed entities carry only the columns named in the Query's select list, so any getter
        // added to convertLinkEntityToModel needs its column added to every select string above.
        ao.stream(DiagramLink.class, query, collector::addValue);
        for (DiagramLink link : collector.getResultSet()) {
            links.add(convertLinkEntityToModel(link));
        }

        return links;
    }

    /**
     * Collects Diagram Links matching a specific query from Active Objects store into a list and populates them with data about their diagram names.
     *
     * @param query - {@link Query}
     * @return {@link List <DiagramLinkWithNameModel>}
     */
    @SuppressWarnings("unchecked")
    private List<DiagramLinkWithNameModel> getLinksWithNamesMatchingQuery(HttpServletRequest request, Query query) {
        AOStreamCollector<DiagramLink> collector = new AOStreamCollector<>();
        List<DiagramLinkWithNameModel> links = new ArrayList<>();

        // Same streaming as getLinksMatchingQuery. Each row is converted to a model first, because
        // the permission and name lookup works on models, not entities.
        ao.stream(DiagramLink.class, query, collector::addValue);
        for (DiagramLink searchResult : collector.getResultSet()) {
            DiagramLinkModel link = convertLinkEntityToModel(searchResult);
            DiagramLinkWithNameModel linkWithName = convertLinkWithNameEntityToModelWithPermissionCheck(request, link);
            // A null result means a page-view check failed; that link is silently left out.
            if (linkWithName != null) {
                links.add(linkWithName);
            }
        }

        return links;
    }

    /**
     * Copies the ten link columns into the model; the row ID is not carried over.
     */
    private DiagramLinkModel convertLinkEntityToModel(DiagramLink linkEntity) {
        return new DiagramLinkModel(
                linkEntity.getSourceSpaceKey(),
                linkEntity.getSourcePageId(),
                linkEntity.getSourceVbcpEntId(),
                linkEntity.getSourceDiagramType(),
                linkEntity.getTargetDiagramType(),
                linkEntity.getTargetSpaceKey(),
                linkEntity.getTargetPageId(),
                linkEntity.getTargetVbcpEntId(),
                linkEntity.getElementName(),
                linkEntity.getElementType()
        );
    }

    /**
     * Looks up the name of a diagram via its page id, element id and macro name.
     *
     * @param diagramPageId     - Id of diagram's container page
     * @param diagramElementId  - VBCPEntId of diagram's container diagram
     * @param diagramMacroName  - macro name as String
     * @return {@link String} - Diagram Name
     */
    private String getDiagramName(Long diagramPageId, String diagramElementId, String diagramMacroName) {
        // The stored diagram type string is mapped to a MacroNameEnum, which the configuration
        // service needs to resolve the diagram's name.
        final MacroNameEnum diagMacroName = pluginService.getMacroName(diagramMacroName);
        return configurationService.getDiagramNameAsString(diagramPageId, diagramElementId, diagMacroName);
    }

    /**
     * Converts a {@link DiagramLinkModel} to its model representation with diagram names while checking user's permissions.
     *
     * @param diagramLink - {@link DiagramLinkModel}
     * @return - {@link DiagramLinkWithNameModel}, or null if the user may not view the source or target page
     */
    private DiagramLinkWithNameModel convertLinkWithNameEntityToModelWithPermissionCheck(HttpServletRequest request, DiagramLinkModel diagramLink) {
        Long sourcePageId = diagramLink.getSourcePageId();
        String sourceVbcpEntId = diagramLink.getSourceVbcpEntId();
        String sourceDiagramType = diagramLink.getSourceDiagramType();
        String targetDiagramType = diagramLink.getTargetDiagramType();
        Long targetPageId = diagramLink.getTargetPageId();
        String targetVbcpEntId = diagramLink.getTargetVbcpEntId();
        // Both names are looked up before the permission checks below, so a lookup runs even for
        // links that are then dropped.
        String sourceDiagramName = getDiagramName(sourcePageId, sourceVbcpEntId, sourceDiagramType);
        String targetDiagramName = getDiagramName(targetPageId, targetVbcpEntId, targetDiagramType);
        String elementName = diagramLink.getElementName();
        String elementType = diagramLink.getElementType();

        // 1. Check whether user is allowed to access each page
        try {
            // The target page is checked first. If the user lacks VIEW on it, the link is dropped
            // without checking the source page.
            authValidator.createContext(request).checkPagePermission(targetPageId, Permission.VIEW);
        } catch (AccessDeniedException e) {
            return null;
        }

        // A fresh context is created from the same request for the source check. The link is
        // returned only if both the target and source checks pass.
        try {
            authValidator.createContext(request).checkPagePermission(sourcePageId, Permission.VIEW);
        } catch (AccessDeniedException e) {
            return null;
        }

        // 2. Create link model
        return new DiagramLinkWithNameModel(
                sourcePageId,
                sourceVbcpEntId,
                sourceDiagramName,
                sourceDiagramType,
                targetDiagramType,
                targetPageId,
                targetVbcpEntId,
                targetDiagramName,
                elementName,
                elementType
        );
    }
}
