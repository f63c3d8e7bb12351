/*
 * Exposes the GitLab integration as JAX-RS endpoints under /gitlab, and each method is a one-line
 * pass-through to the injected GitlabResource, which builds the Response. The endpoints fall into
 * three groups: configuration, the OAuth login round trip, and repository operations addressed by
 * repoUrl plus a project id. The config endpoints other than isConfigured also receive the servlet
 * request. The class holds no state beyond its delegate, and no method here builds an auth context
 * or runs a permission check of its own.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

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
 * Base path /gitlab; AnonymousSiteAccess lets these endpoints be reached without a logged-in user.
 */
@Path("/gitlab")
@AnonymousSiteAccess
public class GitlabController {

	/**
	 * The single delegate. Every endpoint forwards its bound parameters to it unchanged and
	 * returns its Response as is.
	 */
	private final GitlabResource gitlabResource;

	@Inject
	public GitlabController(GitlabResource gitlabResource) {
		this.gitlabResource = gitlabResource;
	}

	@GET
	@Path("/isConfigured")
	@Produces(MediaType.APPLICATION_JSON)
	public Response isGitlabConfigured() {
		// Unlike the /config endpoints below, the servlet request is not forwarded here.
		return gitlabResource.isGitlabConfigured();
	}

	@GET
	@Path("/config")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getConfig(@Context final HttpServletRequest request) {
		return gitlabResource.getConfig(request);
	}

	@GET
	@Path("/config/{configKey}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSingleConfig(@Context final HttpServletRequest request,
			@PathParam("configKey") final String configKey) {
		// configKey is the path segment after /config/, so GET /gitlab/config/foo passes "foo".
		return gitlabResource.getSingleConfig(request, configKey);
	}

	@PUT
	@Path("/config")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response putConfig(@Context final HttpServletRequest request, final AppConfigResource.Config config) {
		// The JSON body is bound to AppConfigResource.Config by the JAX-RS provider before this
		// runs, and the request is forwarded alongside it.
		return gitlabResource.putConfig(request, config);
	}

	@DELETE
	@Path("/config")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response deleteConfig(@Context final HttpServletRequest request) {
		// Takes no body parameter, so only the request is forwarded.
		return gitlabResource.deleteConfig(request);
	}

	@GET
	@Path("/oauth/test")
	@Produces(MediaType.TEXT_PLAIN)
	public Response testOAuthLoginUrl() {
		// One resource call serves both OAuth endpoints. Passing true selects the test variant for
		// /oauth/test, while /oauth passes false.
		return gitlabResource.getOAuthUserLoginUrl(true);
	}

	@GET
	@Path("/oauth")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getOAuthLoginUrl() {
		return gitlabResource.getOAuthUserLoginUrl(false);
	}

	@GET
	@Path("/oauth/redirect")
	@Produces(MediaType.TEXT_PLAIN + "; charset=UTF-8")
	public Response endOAuthLogin(@QueryParam("code") final String code, @QueryParam("state") final String state) {
		// Target of the OAuth redirect. code and state arrive as query parameters, as in the OAuth
		// 2.0 authorization code flow, and each is null if absent. The plain-text reply sets UTF-8
		// explicitly.
		return gitlabResource.endOAuthLogin(code, state);
	}

	@GET
	@Path("/projects")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabProjects(@QueryParam("repoUrl") String repoUrl) {
		// repoUrl is forwarded unparsed, and a missing parameter arrives as null.
		return gitlabResource.getGitLabProjects(repoUrl);
	}

	@GET
	@Path("/projectName")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getGitLabProjectNameByProjectId(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("projectId") String projectId) {
		// projectId stays a String here and is passed without parsing, unlike the int projectId of
		// the branch, tag and file endpoints.
		return gitlabResource.getGitLabProjectNameByProjectId(repoUrl, projectId);
	}


	@GET
	@Path("/projects/search")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabProjectsWithSearchString(@QueryParam("repoUrl") String repoUrl,
													  @QueryParam("containedString") String containedString) {
		// containedString is the search text. It is forwarded together with repoUrl to the
		// resource's URL-based project lookup.
		return gitlabResource.getGitLabProjectsWithUrl(repoUrl, containedString);
	}

	@GET
	@Path("/branches")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabBranches(@QueryParam("repoUrl") String repoUrl,
									  @QueryParam("projectId") int projectId) {
		// projectId is an int, so an absent parameter becomes 0 under JAX-RS rules, and a
		// non-numeric one is rejected by JAX-RS before this method runs.
		return gitlabResource.getGitLabBranches(repoUrl, projectId);
	}

	@GET
	@Path("/branch/files")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabFilesInBranch(@QueryParam("repoUrl") String repoUrl,
			@QueryParam("ref") String ref,
				@QueryParam("projectId") int projectId,
				   @QueryParam("fileEnding") String fileEnding) {
		// ref and fileEnding are forwarded as given, with the same int projectId rules as
		// /branches.
		return gitlabResource.getGitLabFilesInBranch(repoUrl, ref, projectId, fileEnding);
	}

	@GET
	@Path("/tags")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabTags(@QueryParam("repoUrl") String repoUrl,
				@QueryParam("projectId") int projectId) {
		// The same repoUrl and int projectId rules as /branches apply.
		return gitlabResource.getGitLabTags(repoUrl, projectId);
	}

	@GET
	@Path("/tag/files")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabFilesOnTag(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("ref") String ref,
			@QueryParam("projectId") int projectId,
			@QueryParam("fileEnding") String fileEnding
	) {
		// Mirrors /branch/files with the same argument order, but calls the tag variant on the
		// resource.
		return gitlabResource.getGitLabFilesOnTag(repoUrl, ref, projectId, fileEnding);
	}

	@GET
	@Path("/commit")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabCommit(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("ref") String ref,
			@QueryParam("filePath") String filePath,
			@QueryParam("projectId") int projectId
	) {
		// Mind the argument order: ref comes before filePath here, whereas /filename and
		// /fileContent pass filePath before ref.
		return gitlabResource.getGitLabCommit(repoUrl, ref, filePath, projectId);
	}

	@GET
	@Path("/filename")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getGitLabFileName(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("filePath") String filePath,
			@QueryParam("ref") String ref,
			@QueryParam("projectId") int projectId
	) {
		// The reply is plain text, while /fileContent replies with JSON for the same four
		// parameters in the same order.
		return gitlabResource.getFileName(repoUrl, filePath, ref, projectId);
	}

	@GET
	@Path("/fileContent")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGitLabFileContent(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("filePath") String filePath,
			@QueryParam("ref") String ref,
			@QueryParam("projectId") int projectId
	) {
		// The same parameters and order as /filename, but the Response is declared as JSON.
		return gitlabResource.getFileContent(repoUrl, filePath, ref, projectId);
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/branch/create")
	public Response createNewGitLabBranch(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("projectId") int projectId,
			@QueryParam("newBranch") String newBranchName,
			@QueryParam("ref") String refBranch
			) {
		// A POST with every input in the query string. newBranch and ref are forwarded as
		// newBranchName and refBranch.
		return gitlabResource.createNewGitLabBranch(repoUrl, projectId, newBranchName, refBranch);
	}


	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/update/file")
	public Response updateFileInBranch(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("projectId") int projectId,
			@QueryParam("ref") String refBranch,
			@QueryParam("filePath") String filePath,
			String body
			) {
		// The body is taken as a raw String, not bound to a model. It is handed over unparsed
		// along with repoUrl, projectId, ref and filePath.
		return gitlabResource.updateFileInBranch(repoUrl, projectId, refBranch, filePath, body);
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/create/file")
	public Response createNewFile(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("projectId") int projectId,
			@QueryParam("ref") String refBranch,
			@QueryParam("filePath") String filePath,
			String body
			) {
		// The same parameter shape as /update/file, but reached by POST and routed to a different
		// resource call.
		return gitlabResource.createNewFile(repoUrl, projectId, refBranch, filePath, body);
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/mergerequest/new")
	public Response createNewMRinGitLab (
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("projectId") String projectId,
			@QueryParam("parentRef") String parentRef,
			@QueryParam("ref") String childBranch,
			@QueryParam("title") String title
	) {
		// projectId is a String here, as in /projectName. The query parameter ref is forwarded as
		// childBranch, and parentRef is forwarded unchanged.
		return gitlabResource.createNewMRinGitLab(repoUrl, projectId, parentRef, childBranch, title);
	}

	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/mergerequest/accept")
	public Response acceptMergeRequestById(
			@QueryParam("repoUrl") String repoUrl,
			@QueryParam("projectId") int projectId,
			@QueryParam("iid") String iid
	) {
		// iid stays a String while projectId is an int, so only projectId gets numeric conversion
		// from JAX-RS.
		return gitlabResource.acceptMergeRequestById(repoUrl, projectId, iid);
	}

}
