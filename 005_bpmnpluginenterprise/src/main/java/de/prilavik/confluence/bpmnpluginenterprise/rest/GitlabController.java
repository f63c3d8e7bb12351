/*
 * Maps the /gitlab REST paths onto GitlabResource: instance configuration, the OAuth login flow,
 * project lookup, branch and tag listings, file names, content and commits, and writes through
 * branch creation, file create or update, and merge requests. Each method forwards its path, query
 * or body values unchanged and returns the resource's Response as is. Most repository calls
 * identify their target by a repoUrl base address plus a projectId, instead of a single repository
 * path.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.vcs.GitlabResource;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Controller for GitLab resource for enterprise
 *
 * @see GitlabResource
 */
@Path("/gitlab")
@AnonymousSiteAccess
public class GitlabController {

  /**
   * Sole collaborator; every endpoint below delegates to it.
   */
  private final GitlabResource gitlabResource;

  @Inject
  public GitlabController(
        final GitlabResource gitlabResource) {
    this.gitlabResource = gitlabResource;
  }

  @GET
  @Path("/isConfigured")
  @Produces(MediaType.APPLICATION_JSON)
  public Response isGitlabConfigured() {
    return gitlabResource.isGitlabConfigured();
  }


  /**
   * Returns the full configuration; a request to exactly /config matches here, while /config/abc
   * matches getSingleConfig below with configKey "abc".
   */
  @GET
  @Path("/config")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getConfig(@Context final HttpServletRequest request) {
    return gitlabResource.getConfig(request);
  }

  /**
   * configKey is taken from the path segment, so it is never null when this method runs; the
   * request is forwarded alongside it.
   */
  @GET
  @Path("/config/{configKey}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSingleConfig(@Context final HttpServletRequest request,
        @PathParam("configKey") final String configKey) {
    return gitlabResource.getSingleConfig(request, configKey);
  }

  @PUT
  @Path("/config")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response putConfig(@Context final HttpServletRequest request, final AppConfigResource.Config config) {
    return gitlabResource.putConfig(request, config);
  }

  @DELETE
  @Path("/config")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response deleteConfig(@Context final HttpServletRequest request) {
    return gitlabResource.deleteConfig(request);
  }

  /**
   * The test and normal OAuth endpoints share getOAuthUserLoginUrl and differ only in the boolean
   * passed, true here and false for /oauth.
   */
  @GET
  @Path("/oauth/test")
  @Produces(MediaType.TEXT_PLAIN)
  public Response testOAuthLoginUrl() {
    return gitlabResource.getOAuthUserLoginUrl(true);
  }

  @GET
  @Path("/oauth")
  @Produces(MediaType.TEXT_PLAIN)
  public Response getOAuthLoginUrl() {
    return gitlabResource.getOAuthUserLoginUrl(false);
  }

  /**
   * Receives the OAuth redirect; the authorization code and state query values are passed on as
   * given, and either arrives as null when the query omits it.
   */
  @GET
  @Path("/oauth/redirect")
  @Produces({ MediaType.TEXT_PLAIN + "; charset=UTF-8" })
  public Response endOAuthLogin(@QueryParam("code") final String code, @QueryParam("state") final String state) {
    return gitlabResource.endOAuthLogin(code, state);
  }

  /**
   * The repoUrl query value is bound to baseUrl in Java; the same renaming recurs in several
   * endpoints below.
   */
  @GET
  @Path("/projects")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabProjects(@QueryParam("repoUrl") final String baseUrl) {
    return gitlabResource.getGitLabProjects(baseUrl);
  }

  /**
   * projectId is taken as a string here, unlike the int projectId of the branch, tag and file
   * endpoints, and the name is returned as plain text.
   */
  @GET
  @Path("/projectName")
  @Produces(MediaType.TEXT_PLAIN)
  public Response getGitLabProjectNameByProjectId(@QueryParam("repoUrl") final String baseUrl,
        @QueryParam("projectId") final String projectId) {
    return gitlabResource.getGitLabProjectNameByProjectId(baseUrl, projectId);
  }

  @GET
  @Path("/projects/search")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabProjectsWithUrl(@QueryParam("repoUrl") final String baseUrl,
        @QueryParam("containedString") final String containedString) {
    return gitlabResource.getGitLabProjectsWithUrl(baseUrl, containedString);
  }

  /**
   * projectId is a primitive int: a missing value reaches the resource as 0, and a non-numeric one
   * fails parameter conversion before this method runs.
   */
  @GET
  @Path("/branches")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabBranches(@QueryParam("repoUrl") final String url,
        @QueryParam("projectId") final int projectId) {
    return gitlabResource.getGitLabBranches(url, projectId);
  }

  /**
   * Branch and tag file listings go to separate resource methods, getGitLabFilesInBranch here and
   * getGitLabFilesOnTag below, though both read the ref query value; for tags it is bound to
   * tagName.
   */
  @GET
  @Path("/branch/files")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabFilesInBranch(@QueryParam("repoUrl") final String url, @QueryParam("ref") final String ref,
        @QueryParam("projectId") final int projectId, @QueryParam("fileEnding") final String fileEnding) {
    return gitlabResource.getGitLabFilesInBranch(url, ref, projectId, fileEnding);
  }

  @GET
  @Path("/tags")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabTags(@QueryParam("repoUrl") final String url,
        @QueryParam("projectId") final int projectId) {
    return gitlabResource.getGitLabTags(url, projectId);
  }

  @GET
  @Path("/tag/files")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabFilesOnTag(@QueryParam("repoUrl") final String url, @QueryParam("ref") final String tagName,
        @QueryParam("projectId") final int projectId, @QueryParam("fileEnding") final String fileEnding) {
    return gitlabResource.getGitLabFilesOnTag(url, tagName, projectId, fileEnding);
  }

  /**
   * Arguments are forwarded in the order baseUrl, ref, filePath, projectId, which differs from the
   * filename and fileContent endpoints that put filePath before ref.
   */
  @GET
  @Path("/commit")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabCommit(@QueryParam("repoUrl") final String baseUrl, @QueryParam("ref") final String ref,
        @QueryParam("filePath") final String filePath, @QueryParam("projectId") final int projectId) {
    return gitlabResource.getGitLabCommit(baseUrl, ref, filePath, projectId);
  }

  /**
   * filename and fileContent take the same four values and forward them in the same order, so one
   * set of query parameters fetches both a file's name and its content.
   */
  @GET
  @Path("/filename")
  @Produces(MediaType.TEXT_PLAIN)
  public Response getGitLabFileName(@QueryParam("repoUrl") final String baseUrl,
        @QueryParam("filePath") final String filePath, @QueryParam("ref") final String ref,
        @QueryParam("projectId") final int projectId) {
    return gitlabResource.getFileName(baseUrl, filePath, ref, projectId);
  }

  @GET
  @Path("/fileContent")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitLabFileContent(@QueryParam("repoUrl") final String baseUrl,
        @QueryParam("filePath") final String filePath, @QueryParam("ref") final String ref,
        @QueryParam("projectId") final int projectId) {
    return gitlabResource.getFileContent(baseUrl, filePath, ref, projectId);
  }

  /**
   * Creates newBranch from the ref query value, bound to refBranch; the resource receives
   * projectId before the two branch names.
   */
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/branch/create")
  public Response createNewGitLabBranch(@QueryParam("repoUrl") final String url,
        @QueryParam("projectId") final int projectId,
        @QueryParam("newBranch") final String newBranchName,
        @QueryParam("ref") final String refBranch) {
    return gitlabResource.createNewGitLabBranch(url, projectId, newBranchName, refBranch);
  }

  /**
   * Updating uses PUT at /update/file while creating uses POST at /create/file; both forward the
   * raw JSON body string unparsed along with branch and path.
   */
  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/update/file")
  public Response updateFileInBranch(@QueryParam("repoUrl") final String url, @QueryParam("projectId") final int projectId,
        @QueryParam("ref") final String refBranch, @QueryParam("filePath") final String filePath,
        final String body) {
    return gitlabResource.updateFileInBranch(url, projectId, refBranch, filePath, body);
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/create/file")
  public Response createNewFile(@QueryParam("repoUrl") final String url, @QueryParam("projectId") final int projectId,
        @QueryParam("ref") final String refBranch, @QueryParam("filePath") final String filePath, final String body) {
    return gitlabResource.createNewFile(url, projectId, refBranch, filePath, body);
  }

  /**
   * The ref query value is bound to childBranch and sent after parentRef; projectId stays a string
   * here, so no integer conversion happens before the resource.
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/mergerequest/new")
  public Response createNewMRinGitLab(@QueryParam("repoUrl") final String url,
        @QueryParam("projectId") final String projectId,
        @QueryParam("parentRef") final String parentRef, @QueryParam("ref") final String childBranch,
        @QueryParam("title") final String title) {
    return gitlabResource.createNewMRinGitLab(url, projectId, parentRef, childBranch, title);
  }

  /**
   * The merge request is identified by iid as a string, while projectId is an int that becomes 0
   * when omitted.
   */
  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/mergerequest/accept")
  public Response acceptMergeRequestById(@QueryParam("repoUrl") final String url,
        @QueryParam("projectId") final int projectId, @QueryParam("iid") final String iid) {
    return gitlabResource.acceptMergeRequestById(url, projectId, iid);
  }

}
