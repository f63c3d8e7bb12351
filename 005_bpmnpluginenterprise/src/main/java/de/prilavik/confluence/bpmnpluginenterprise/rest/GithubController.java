/*
 * Maps the /github REST paths onto GithubResource, one endpoint per operation: configuration, the
 * OAuth login flow, repository search, branch and tag listings, file content and commits, and
 * writes through branch creation, file updates and pull requests. Each method passes its request,
 * query or body values straight on and returns the resource's Response unchanged, so status codes
 * and bodies are decided by GithubResource. The controller holds no state beyond that one injected
 * resource.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.vcs.GithubResource;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Controller for GitHub resource for enterprise
 *
 * @see GithubResource
 */
@Path("/github")
@AnonymousSiteAccess
public class GithubController {

  /**
   * Sole collaborator; every endpoint below delegates to it.
   */
  private final GithubResource githubResource;

  @Inject
  public GithubController(
        final GithubResource githubResource) {
    this.githubResource = githubResource;
  }

  @GET
  @Path("/isConfigured")
  @Produces(MediaType.APPLICATION_JSON)
  public Response isGitHubConfigured() {
    return githubResource.isGitHubConfigured();
  }

  /**
   * Only the three /config endpoints pass the HttpServletRequest on to the resource; every other
   * endpoint forwards query or body values alone.
   */
  @GET
  @Path("/config")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getConfig(@Context final HttpServletRequest request) {
    return githubResource.getConfig(request);
  }

  @PUT
  @Path("/config")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response putConfig(@Context final HttpServletRequest request, final AppConfigResource.Config config) {
    return githubResource.putConfig(request, config);
  }

  @DELETE
  @Path("/config")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response deleteConfig(@Context final HttpServletRequest request) {
    return githubResource.deleteConfig(request);
  }

  /**
   * The test and normal OAuth endpoints share getOAuthUserLoginUrl and differ only in the boolean
   * passed, true here and false for /oauth.
   */
  @GET
  @Path("/oauth/test")
  @Produces(MediaType.TEXT_PLAIN)
  public Response testOAuthLoginUrl() {
    return githubResource.getOAuthUserLoginUrl(true);
  }

  @GET
  @Path("/oauth")
  @Produces(MediaType.TEXT_PLAIN)
  public Response getOAuthLoginUrl() {
    return githubResource.getOAuthUserLoginUrl(false);
  }

  /**
   * Receives the OAuth redirect; the authorization code and state query values are passed on as
   * given, and either arrives as null when the query omits it.
   */
  @GET
  @Path("/oauth/redirect")
  @Produces({ MediaType.TEXT_PLAIN + "; charset=UTF-8" })
  public Response endOAuthLogin(@QueryParam("code") final String code, @QueryParam("state") final String state) {
    return githubResource.endOAuthLogin(code, state);
  }

  @GET
  @Path("/projects/search")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitHubProjectsWithUrl(@QueryParam("containedString") final String containedString) {
    return githubResource.getGitHubProjectsWithUrl(containedString);
  }

  @GET
  @Path("/branches")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitHubBranches(@QueryParam("repoPath") final String repoPath) {
    return githubResource.getGitHubBranches(repoPath);
  }

  /**
   * Branch files and tag files (below) call the same getFilesInBranchOrTag, so the two paths
   * differ only by which ref the client supplies; fileEnding is forwarded unchanged.
   */
  @GET
  @Path("/branch/files")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitHubFilesInBranch(@QueryParam("repoPath") final String repoPath,
        @QueryParam("ref") final String ref,
        @QueryParam("fileEnding") final String fileEnding) {
    return githubResource.getFilesInBranchOrTag(repoPath, ref, fileEnding);
  }

  @GET
  @Path("/tags")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitHubTags(@QueryParam("repoPath") final String repoPath) {
    return githubResource.getGitHubTags(repoPath);
  }

  @GET
  @Path("/tag/files")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getGitHubFilesInTag(@QueryParam("repoPath") final String repoPath,
        @QueryParam("ref") final String ref,
        @QueryParam("fileEnding") final String fileEnding) {
    return githubResource.getFilesInBranchOrTag(repoPath, ref, fileEnding);
  }

  @GET
  @Path("/commit")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getLatestCommitForFile(@QueryParam("repoPath") final String repoPath,
        @QueryParam("ref") final String ref,
        @QueryParam("filePath") final String filePath) {
    return githubResource.getLatestCommitForFile(repoPath, ref, filePath);
  }

  /**
   * Unlike the other read endpoints this one declares application/xml, and its query value named
   * ref on the wire is bound to parentRef in Java.
   */
  @GET
  @Path("/fileContent")
  @Produces(MediaType.APPLICATION_XML)
  public Response getGitHubFileContent(@QueryParam("repoPath") final String repoPath,
        @QueryParam("filePath") final String filePath,
        @QueryParam("ref") final String parentRef) {
    return githubResource.getGitHubFileContent(repoPath, filePath, parentRef);
  }

  /**
   * The new branch's starting point is given as a commit sha, not a branch name; the three query
   * values are forwarded in the same order they are declared.
   */
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/branch/create")
  public Response createNewGitHubBranch(@QueryParam("repoPath") final String repoPath,
        @QueryParam("newBranch") final String newBranchName,
        @QueryParam("sha") final String shaToBranchFrom) {
    return githubResource.createNewGitHubBranch(repoPath, newBranchName, shaToBranchFrom);
  }

  /**
   * The branch query value is handed to deleteRef as the ref to remove from the repository at
   * repoPath.
   */
  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/branch")
  public Response deleteRef(@QueryParam("repoPath") final String repoPath,
        @QueryParam("branch") final String branchName) {
    return githubResource.deleteRef(repoPath, branchName);
  }

  /**
   * The body is taken as a raw JSON string and forwarded unparsed, so its shape is left to
   * updateOrCreateFile; one endpoint covers both creating and updating a file.
   */
  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/file")
  public Response updateOrCreateFile(@QueryParam("repoPath") final String repoPath,
        @QueryParam("filePath") final String filePath,
        final String encodedFileWithParamsAsJsonBody) {
    return githubResource.updateOrCreateFile(repoPath, filePath, encodedFileWithParamsAsJsonBody);
  }

  /**
   * Forwards base, head, title and modeler to createNewMRinGitHub in that order; no value is
   * checked for null before the call.
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/mergerequest/new")
  public Response createNewMRinGitHub(@QueryParam("repoPath") final String repoPath,
        @QueryParam("base") final String baseBranchName,
        @QueryParam("head") final String headBranchName,
        @QueryParam("title") final String title,
        @QueryParam("modeler") final String modeler) {
    return githubResource.createNewMRinGitHub(repoPath, baseBranchName, headBranchName, title, modeler);
  }

  /**
   * pullNumber is a primitive int, so under JAX-RS a missing pullNumber query value reaches
   * acceptMergeRequestById as 0 rather than null, and a non-numeric one fails conversion before
   * this method runs.
   */
  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/mergerequest/accept")
  public Response acceptMergeRequestById(@QueryParam("repoPath") final String repoPath,
        @QueryParam("pullNumber") final int pullNumber) {
    return githubResource.acceptMergeRequestById(repoPath, pullNumber);
  }
}
