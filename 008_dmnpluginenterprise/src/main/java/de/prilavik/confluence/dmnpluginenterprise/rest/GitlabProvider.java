/*
 * Exposes GitLab access under /gitlab: repository contents (files, branches, tags, projects,
 * project search and names, commits), an OAuth login flow, and reading and writing of the stored
 * configuration. Every method forwards its query or path parameters to one GitlabResource. That
 * resource is built in the constructor from the settings manager, i18n resolver, content property
 * manager, app configuration service, personal information manager and plugin service. The OAuth
 * flow spans two requests: /oauth returns the login URL as plain text, and /oauth/redirect later
 * receives the code and state query parameters of the standard OAuth callback. These endpoints use
 * the javax.ws.rs annotations, while most sibling providers use the jakarta ones.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.message.I18nResolver;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.rest.GitlabResource;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST Provider for the plugin to fetch gitlab content
 */
@AnonymousAllowed
@Path("/gitlab")
public class GitlabProvider extends AbstractResource {

    /**
     * Holds every injected collaborator except the user accessor and space permission manager,
     * which go to the superclass.
     */
    private final GitlabResource gitlabResource;

    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    public GitlabProvider(
            SettingsManager settingsManager,
            I18nResolver i18nResolver,
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            ContentPropertyManager contentPropertyManager,
            EnterpriseAppConfigurationService appConfigurationService,
            PersonalInformationManager personalInformationManager,
            IPluginService pluginService) {
        super(userAccessor, spacePermissionManager);
        this.gitlabResource = new GitlabResource(
                settingsManager,
                i18nResolver,
                contentPropertyManager,
                appConfigurationService,
                personalInformationManager,
                pluginService);
    }

    /**
     * projectId is a primitive int query parameter. When it is absent JAX-RS passes 0, and a
     * non-numeric value fails conversion before the method runs.
     */
    @GET
    @Path("/fileContent")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabFileContent(@QueryParam("repoUrl") String repoUrl, @QueryParam("filePath") String filePath, @QueryParam("ref") String ref, @QueryParam("projectId") int projectId) {
        createRequestContext();
        return gitlabResource.getGitLabFileContent(repoUrl, filePath, ref, projectId);
    }

    /**
     * Branches, and tags below, are looked up by the same repoUrl and numeric projectId pair that
     * the file endpoints combine with a ref.
     */
    @GET
    @Path("/branches")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabBranches(@QueryParam("repoUrl") String repoUrl, @QueryParam("projectId") int projectId) {
        createRequestContext();
        return gitlabResource.getGitLabBranches(repoUrl, projectId);
    }

    @GET
    @Path("/tags")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabTags(@QueryParam("repoUrl") String repoUrl, @QueryParam("projectId") int projectId) {
        createRequestContext();
        return gitlabResource.getGitLabTags(repoUrl, projectId);
    }

    @GET
    @Path("/projects")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabProjects(@QueryParam("repoUrl") String repoUrl) {
        createRequestContext();
        return gitlabResource.getGitLabProjects(repoUrl);
    }

    @GET
    @Path("/projects/search")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabProjectsWithSearchString(@QueryParam("repoUrl") String repoUrl, @QueryParam("containedString") String containedString) {
        createRequestContext();
        return gitlabResource.getGitLabProjectsWithSearchString(repoUrl, containedString);
    }

    /**
     * Here projectId is a String, unlike the int in the other endpoints, so any value reaches the
     * resource unconverted.
     */
    @GET
    @Path("/projectName")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabProjectNameByProjectId(@QueryParam("repoUrl") String repoUrl, @QueryParam("projectId") String projectId) {
        createRequestContext();
        return gitlabResource.getGitLabProjectNameByProjectId(repoUrl, projectId);
    }

    /**
     * The fixed ".dmn" argument is the only value not taken from the request; getGitLabFilesOnTag
     * passes the same suffix.
     */
    @GET
    @Path("/branch/files")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabFilesInBranch(@QueryParam("repoUrl") String repoUrl, @QueryParam("ref") String ref, @QueryParam("projectId") int projectId) {
        createRequestContext();
        return gitlabResource.getGitLabFilesInBranch(repoUrl, ref, projectId, ".dmn");
    }

    @GET
    @Path("/tag/files")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabFilesOnTag(@QueryParam("repoUrl") String repoUrl, @QueryParam("ref") String ref, @QueryParam("projectId") int projectId) {
        createRequestContext();
        return gitlabResource.getGitLabFilesOnTag(repoUrl, ref, projectId, ".dmn");
    }

    /**
     * Forwards ref before filePath, the reverse of getGitLabFileContent, which passes filePath
     * then ref.
     */
    @GET
    @Path("/commit")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getGitLabCommit(@QueryParam("repoUrl") String repoUrl, @QueryParam("ref") String ref, @QueryParam("filePath") String filePath, @QueryParam("projectId") int projectId) {
        createRequestContext();
        return gitlabResource.getGitLabCommit(repoUrl, ref, filePath, projectId);
    }

    /**
     * Takes the base URL, app id and app secret as query parameters instead of reading them from
     * stored config, and answers in plain text.
     */
    @GET
    @Path("/oauth/test")
    @Produces(MediaType.TEXT_PLAIN)
    public Response testOAuthLoginUrl(@QueryParam("baseUrl") String baseUrl, @QueryParam("appId") String appId, @QueryParam("appSecret") String appSecret) {
        createRequestContext();
        return gitlabResource.testOAuthLoginUrl(baseUrl, appId, appSecret);
    }

    /**
     * Takes no parameters, so the login URL depends only on what the resource can read from its
     * injected services.
     */
    @GET
    @Path("/oauth")
    @Produces(MediaType.TEXT_PLAIN)
    public Response getOAuthLoginUrl() {
        createRequestContext();
        return gitlabResource.getOAuthLoginUrl();
    }

    /**
     * Declares IOException so that I/O failures in the resource propagate to JAX-RS; the reply is
     * plain text in UTF-8.
     */
    @GET
    @Path("/oauth/redirect")
    @Produces(MediaType.TEXT_PLAIN + "; charset=UTF-8")
    public Response endOAuthLogin(@QueryParam("code") String code, @QueryParam("state") String state) throws IOException
    {
        createRequestContext();
        return gitlabResource.endOAuthLogin(code, state);
    }

    @GET
    @Path("/config")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConfig() {
        createRequestContext();
        return gitlabResource.getConfig();
    }

    /**
     * configKey selects one entry, whereas getConfig above returns the whole configuration.
     */
    @GET
    @Path("/config/{configKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSingleConfig(@PathParam("configKey") String configKey) {
        createRequestContext();
        return gitlabResource.getSingleConfig(configKey);
    }

    /**
     * The JSON body binds to the same AppConfigResource.Config type that BitbucketProvider
     * accepts.
     */
    @PUT
    @Path("/config")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putConfig(AppConfigResource.Config config) {
        return gitlabResource.putConfig(config);
    }
}
