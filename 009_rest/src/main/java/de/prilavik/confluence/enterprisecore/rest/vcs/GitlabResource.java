/*
 * Connects the enterprise apps to one configured GitLab: keeps the client id, secret and base URL
 * in the app configuration, runs the user's OAuth login and forwards project calls to GitLab's API
 * v4. Login and API calls go through one VcsClient. Every project call passes through call, which
 * reads the base URL on each request, so a changed or deleted configuration takes effect at once.
 * The repoUrl and url parameters are accepted but never read. File writes pass through commitFile,
 * which fills in the target branch before the call.
 */
package de.prilavik.confluence.enterprisecore.rest.vcs;

import static de.prilavik.confluence.enterprisecore.rest.vcs.VcsClient.encode;

import com.atlassian.confluence.setup.settings.SettingsManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * GitLab for the enterprise apps: the GitLab part of the app configuration, the user's OAuth 2 login and the calls of
 * GitLab's API v4 with the user's token, always to the configured GitLab (the front end's repoUrl is not a target).
 */
public class GitlabResource {

    private final EnterpriseAppConfigurationService appConfigurationService;
    private final AuthValidator authValidator;
    private final VcsClient client;

    public GitlabResource(EnterpriseAppConfigurationService appConfigurationService,
                          UserPropertiesService userPropertiesService, SettingsManager settingsManager,
                          IPluginService pluginService, AuthValidator authValidator) {
        this.appConfigurationService = appConfigurationService;
        this.authValidator = authValidator;
        // The one VcsClient does the login, the token handling and every API call; "GitLab" is the
        // name it is given.
        this.client = new VcsClient("GitLab", userPropertiesService, settingsManager, pluginService, authValidator);
    }

    public Response isGitlabConfigured() {
        return VcsClient.json(isConfigured(appConfigurationService.getConfig()));
    }

    /** The GitLab configuration, for administrators. */
    public Response getConfig(HttpServletRequest request) {
        authValidator.createContext(request).checkConfluenceAdminStatus();
        // Only this administrator path includes the client secret.
        return VcsClient.json(fields(appConfigurationService.getConfig(), true));
    }

    /** One GitLab setting other than the client secret, for logged-in users. */
    public Response getSingleConfig(HttpServletRequest request, String configKey) {
        // Any logged-in user may read a single setting. Because that map is built without the
        // secret, asking for gitLabClientSecret gives 404 like any unknown key.
        authValidator.createContext(request).checkAuthentication();
        Map<String, String> fields = fields(appConfigurationService.getConfig(), false);
        // The value is sent as JSON, so the base URL arrives as a quoted string.
        return fields.containsKey(configKey) ? VcsClient.json(fields.get(configKey))
                : VcsClient.text(Response.Status.NOT_FOUND, "No GitLab setting " + configKey + ".");
    }

    public Response putConfig(HttpServletRequest request, AppConfigResource.Config config) {
        authValidator.createContext(request).checkConfluenceAdminStatus();
        String baseUrl = config == null ? "" : config.getGitLabBaseUrl();
        // A missing body turns into "", which fails the pattern and gives 400 before config is
        // touched. A null base URL skips the check and is stored as null. Otherwise the whole
        // value must be http or https followed by non-space characters.
        if (baseUrl != null && !baseUrl.matches("https?://\\S+")) {
            return VcsClient.text(Response.Status.BAD_REQUEST, "The GitLab URL must be an http(s) URL.");
        }
        // Trailing slashes are stripped, so a base URL ending in "gitlab///" becomes one ending in
        // "gitlab", and appended paths such as "/oauth/token" join with a single slash.
        store(config.getGitLabClientId(), config.getGitLabClientSecret(),
                baseUrl == null ? null : baseUrl.replaceAll("/+$", ""));
        return Response.noContent().build();
    }

    public Response deleteConfig(HttpServletRequest request) {
        authValidator.createContext(request).checkConfluenceAdminStatus();
        store(null, null, null);
        return Response.noContent().build();
    }

    /** The GitLab login URL for the current user; the test login is for administrators. */
    public Response getOAuthUserLoginUrl(boolean test) {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        // Authorize and token endpoints hang off the configured base URL; the login asks for the
        // "api" scope.
        return client.login(test, isConfigured(config), config.getGitLabBaseUrl() + "/oauth/authorize",
                config.getGitLabClientId(), "api");
    }

    public Response endOAuthLogin(String code, String state) {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        return client.endLogin(isConfigured(config), code, state, config.getGitLabBaseUrl() + "/oauth/token",
                config.getGitLabClientId(), config.getGitLabClientSecret());
    }

    public Response getGitLabProjects(String repoUrl) {
        // The empty search string applies no name filter.
        return getGitLabProjectsWithUrl(repoUrl, "");
    }

    public Response getGitLabProjectNameByProjectId(String repoUrl, String projectId) {
        return call("GET", project(projectId), null,
                project -> JsonParser.parseString(project).getAsJsonObject().get("name").getAsString());
    }

    public Response getGitLabProjectsWithUrl(String repoUrl, String containedString) {
        // membership=true keeps the projects the user belongs to, and only one page of up to 100
        // is requested.
        return call("GET", "?membership=true&per_page=100&search=" + encode(containedString), null, null);
    }

    public Response getGitLabBranches(String repoUrl, int projectId) {
        return call("GET", project(projectId) + "/repository/branches?per_page=100", null, null);
    }

    public Response getGitLabFilesInBranch(String repoUrl, String ref, int projectId, String fileEnding) {
        // One page of up to 100 tree entries is read; VcsClient.files filters that array by the
        // file ending.
        return call("GET", project(projectId) + "/repository/tree?recursive=true&per_page=100&ref=" + encode(ref), null,
                tree -> VcsClient.files(JsonParser.parseString(tree).getAsJsonArray(), fileEnding));
    }

    public Response getGitLabTags(String repoUrl, int projectId) {
        return call("GET", project(projectId) + "/repository/tags?per_page=100", null, null);
    }

    public Response getGitLabFilesOnTag(String repoUrl, String ref, int projectId, String fileEnding) {
        // Tags use the same tree call, since ref may name a tag as well as a branch.
        return getGitLabFilesInBranch(repoUrl, ref, projectId, fileEnding);
    }

    /** The latest commit on ref that changed the file. */
    public Response getGitLabCommit(String repoUrl, String ref, String filePath, int projectId) {
        // ref_name with path and per_page=1, followed by VcsClient::first, keeps only the newest
        // commit on ref that changed the file.
        return call("GET", project(projectId) + "/repository/commits?per_page=1&ref_name=" + encode(ref) + "&path="
                + encode(filePath), null, VcsClient::first);
    }

    public Response getFileContent(String repoUrl, String filePath, String ref, int projectId) {
        // The /raw endpoint returns the file's text as it is, so the body needs no conversion.
        return call("GET", file(projectId, filePath) + "/raw?ref=" + encode(ref), null, null);
    }

    /** The name of the file at filePath on ref. */
    public Response getFileName(String repoUrl, String filePath, String ref, int projectId) {
        return call("GET", file(projectId, filePath) + "?ref=" + encode(ref), null,
                file -> JsonParser.parseString(file).getAsJsonObject().get("file_name").getAsString());
    }

    public Response createNewGitLabBranch(String repoUrl, int projectId, String newBranch, String ref) {
        // Branch name and source ref travel as query parameters, both encoded.
        return call("POST", project(projectId) + "/repository/branches?branch=" + encode(newBranch) + "&ref="
                + encode(ref), null, null);
    }

    /** Commits the file of the body ({branch, content, commit_message}; ref is the default branch) to GitLab. */
    public Response updateFileInBranch(String repoUrl, int projectId, String ref, String filePath, String body) {
        // PUT changes an existing file, while createNewFile sends the same body by POST to add a
        // new one.
        return commitFile("PUT", projectId, ref, filePath, body);
    }

    public Response createNewFile(String repoUrl, int projectId, String ref, String filePath, String body) {
        return commitFile("POST", projectId, ref, filePath, body);
    }

    public Response createNewMRinGitLab(String url, String projectId, String parentRef, String childBranch, String title) {
        // The child branch is the source and parentRef the target of the merge request.
        return call("POST", project(projectId) + "/merge_requests", VcsClient.object("source_branch", childBranch,
                "target_branch", parentRef, "title", title), null);
    }

    public Response acceptMergeRequestById(String url, int projectId, String iid) {
        return call("PUT", project(projectId) + "/merge_requests/" + encode(iid) + "/merge", null, null);
    }

    /**
     * A body that is not a JSON object, whether unparsable or an array, is caught as a
     * RuntimeException and answered with 400.
     */
    private Response commitFile(String method, int projectId, String ref, String filePath, String body) {
        JsonObject file;
        try {
            file = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return VcsClient.text(Response.Status.BAD_REQUEST, "The body must be a JSON object.");
        }
        // A branch named in the body takes precedence over ref. The test's body
        // {"content":...,"commit_message":"Add"} with ref review is sent with branch "review".
        if (!file.has("branch")) {
            file.addProperty("branch", ref);
        }
        return call(method, file(projectId, filePath), file.toString(), null);
    }

    /** Calls the configured GitLab's /api/v4/projects followed by the path. */
    private Response call(String method, String path, String body, Function<String, Object> convert) {
        // Reading the base URL per call means a deleted configuration yields 400 here rather than
        // a request to a stale host.
        String baseUrl = appConfigurationService.getConfig().getGitLabBaseUrl();
        if (baseUrl == null) {
            return VcsClient.text(Response.Status.BAD_REQUEST, "GitLab is not configured.");
        }
        // With base B, the branches of project 1 go to
        // B/api/v4/projects/1/repository/branches?per_page=100.
        return client.call(method, baseUrl + "/api/v4/projects" + path, body, convert);
    }

    private static String project(Object projectId) {
        // Taking Object lets String ids and int ids alike pass through String.valueOf and encode.
        return "/" + encode(String.valueOf(projectId));
    }

    private static String file(int projectId, String filePath) {
        // Unlike the GitHub contents path, the whole file path, slashes included, is encoded into
        // one segment, as GitLab's files API expects.
        return project(projectId) + "/repository/files/" + encode(filePath);
    }

    private static boolean isConfigured(AppConfigResource.Config config) {
        // Configured means VcsClient.complete accepts all three values: client id, secret and base
        // URL.
        return VcsClient.complete(config.getGitLabClientId(), config.getGitLabClientSecret(), config.getGitLabBaseUrl());
    }

    /**
     * Entries keep a fixed order: client id, base URL, then the secret only when withSecret is
     * set.
     */
    private static Map<String, String> fields(AppConfigResource.Config config, boolean withSecret) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("gitLabClientId", config.getGitLabClientId());
        fields.put("gitLabBaseUrl", config.getGitLabBaseUrl());
        if (withSecret) {
            fields.put("gitLabClientSecret", config.getGitLabClientSecret());
        }
        return fields;
    }

    /**
     * Reading the current configuration first leaves every non-GitLab field as it was; passing
     * three nulls clears the GitLab part.
     */
    private void store(String clientId, String clientSecret, String baseUrl) {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        config.setGitLabClientId(clientId);
        config.setGitLabClientSecret(clientSecret);
        config.setGitLabBaseUrl(baseUrl);
        appConfigurationService.setConfig(config);
    }
}
