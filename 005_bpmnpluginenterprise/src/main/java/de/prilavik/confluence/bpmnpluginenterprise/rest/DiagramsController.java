package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.DiagramTypeEnum;
import de.prilavik.confluence.enterprisecore.rest.DiagramsResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST controller that provides enterprise-specific diagram endpoints.
 */
@Path("/diagrams")
@AnonymousSiteAccess
public class DiagramsController {

  /**
   * Page size passed to every diagram search. With start as the offset, start=40 returns results
   * 41 to 60 at most.
   */
  private static final int PAGINATION_LIMIT = 20;
  private final AuthValidator authValidator;
  private final DiagramsResource diagramsResource;

  /**
   * Creates a new controller for enterprise diagram search endpoints.
   *
   * @param authValidator     validator for request authentication and permissions
   * @param diagramsResource  enterprise diagram search logic
   */
  @Inject
  public DiagramsController(
        final AuthValidator authValidator,
        final DiagramsResource diagramsResource
  ) {
    this.authValidator = authValidator;
    this.diagramsResource = diagramsResource;
  }

  /**
   * Searches for diagrams in a space.
   *
   * @param request  current request used for authentication
   * @param spaceKey key of the Confluence space
   * @param start    pagination offset
   * @return paginated search result
   */
  @GET
  @Path("/search/space/{spaceKey}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getDiagramsForSpace(
        @Context final HttpServletRequest request,
        @PathParam("spaceKey") final String spaceKey,
        @QueryParam("start") final int start) {
    // Authentication and VIEW permission on the space are checked before any search starts. A
    // missing start query parameter binds to 0 because the parameter is a primitive int.
    authValidator.createContext(request).checkAuthentication()
          .checkSpacePermission(spaceKey, Permission.VIEW);
    // Only the diagram types returned by DiagramTypeEnum.getEnterprise() are searched.
    final DiagramTypeEnum[] diagramTypes = DiagramTypeEnum.getEnterprise();
    return diagramsResource.findDiagramsInSpace(request, spaceKey, start, PAGINATION_LIMIT,
          diagramTypes);
  }

  /**
   * Searches for diagrams in a page tree.
   *
   * @param request current request used for authentication
   * @param pageId  root pageId of the page tree
   * @param start   pagination offset. Pagination is implemented in a way that before start many
   *                results are skipped and afterwards 20 results are collected
   * @return paginated search result
   */
  @GET
  @Path("/search/page/{pageId}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getDiagramsForPageTree(
        @Context final HttpServletRequest request,
        @PathParam("pageId") final Long pageId,
        @QueryParam("start") final int start) {
    // Same order as the space search, but VIEW is checked on the root page id from the path. Page
    // id and start must both parse as numbers, or JAX-RS rejects the request before this method
    // runs.
    authValidator.createContext(request).checkAuthentication()
          .checkPagePermission(pageId, Permission.VIEW);
    final DiagramTypeEnum[] diagramTypes = DiagramTypeEnum.getEnterprise();
    // Results are gathered from the page tree below pageId, skipping start results and then taking
    // up to PAGINATION_LIMIT.
    return diagramsResource.findDiagramsByRootPage(request, pageId, start, PAGINATION_LIMIT,
          diagramTypes);
  }
}
