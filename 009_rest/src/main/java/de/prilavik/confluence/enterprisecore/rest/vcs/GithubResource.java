/*
 * Connects the enterprise apps to GitHub: keeps the GitHub client id and secret in the app
 * configuration, runs the user's OAuth login and forwards repository calls to GitHub's REST API.
 * Login and API calls go through one VcsClient, which this class feeds with URLs built from the
 * configured API and web URLs. Every repository call passes through call, which checks the
 * owner/name form and rejects paths with a ".." segment before anything is sent. Configuration
 * changes read the whole app configuration, change only the GitHub fields and write it back.
 */
package de.prilavik.confluence.enterprisecore.rest.vcs;

import static de.prilavik.confluence.enterprisecore.rest.vcs.VcsClient.encode;

import com.atlassian.confluence.setup.settings.SettingsManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.EnterpriseAppConfigurationService;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * GitHub for the enterprise apps: the GitHub part of the app configuration, the user's OAuth 2 login and the calls of
 * GitHub's REST API with the user's token. GitHub's API and web URLs are settings of the app.
 */
public class GithubResource {

    private final EnterpriseAppConfigurationService appConfigurationService;
    private final AuthValidator authValidator;
    private final VcsClient client;
    private final String gitHubApiUrl;
    private final String gitHubWebUrl;

    public GithubResource(EnterpriseAppConfigurationService appConfigurationService,
                          UserPropertiesService userPropertiesService, SettingsManager settingsManager,
                          IPluginService pluginService, AuthValidator authValidator, String gitHubApiUrl,
                          String gitHubWebUrl) {
        this.appConfigurationService = appConfigurationService;
        this.authValidator = authValidator;
        // The one VcsClient does the login, the token handling and every API call; "GitHub" is the
        // name it is given.
        this.client = new VcsClient("GitHub", userPropertiesService, settingsManager, pluginService, authValidator);
        this.gitHubApiUrl = gitHubApiUrl;
        this.gitHubWebUrl = gitHubWebUrl;
    }

    /**
     * True only when VcsClient.complete accepts both the client id and the secret.
     */
    public Response isGitHubConfigured() {
        return VcsClient.json(isConfigured(appConfigurationService.getConfig()));
    }

    /** The GitHub configuration, for administrators. */
    public Response getConfig(HttpServletRequest request) {
        // The administrator check runs before the configuration, and with it the secret, is read.
        authValidator.createContext(request).checkConfluenceAdminStatus();
        AppConfigResource.Config config = appConfigurationService.getConfig();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("gitHubClientId", config.getGitHubClientId());
        fields.put("gitHubClientSecret", config.getGitHubClientSecret());
        return VcsClient.json(fields);
    }

    public Response putConfig(HttpServletRequest request, AppConfigResource.Config config) {
        authValidator.createContext(request).checkConfluenceAdminStatus();
        // A missing body gives 400, but only after the administrator check.
        if (config == null) {
            return VcsClient.text(Response.Status.BAD_REQUEST, "No configuration given.");
        }
        // Both GitHub fields are overwritten with what the body holds, nulls included.
        store(config.getGitHubClientId(), config.getGitHubClientSecret());
        return Response.noContent().build();
    }

    public Response deleteConfig(HttpServletRequest request) {
        authValidator.createContext(request).checkConfluenceAdminStatus();
        store(null, null);
        return Response.noContent().build();
    }

    /** The GitHub login URL for the current user; the test login is for administrators. */
    public Response getOAuthUserLoginUrl(boolean test) {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        // The authorize URL is on GitHub's web host, not the API host, and asks for the "repo"
        // scope.
        return client.login(test, isConfigured(config), gitHubWebUrl + "/login/oauth/authorize",
                config.getGitHubClientId(), "repo");
    }

    public Response endOAuthLogin(String code, String state) {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        return client.endLogin(isConfigured(config), code, state, gitHubWebUrl + "/login/oauth/access_token",
                config.getGitHubClientId(), config.getGitHubClientSecret());
    }

    /** The user's repositories whose full name contains the string, from every page of GitHub's list. */
    public Response getGitHubProjectsWithUrl(String containedString) {
        // Matching is a case-insensitive substring test on full_name, using Locale.ROOT; a null
        // filter becomes "" and matches every repository.
        String contained = containedString == null ? "" : containedString.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        // This is an array because the converter lambda must write back the size of the page it
        // parsed.
        int[] pageSize = new int[1];
        Response response;
        int page = 0;
        do {
            // The size is reset before each call, so the loop ends unless the converter runs and
            // sees a full page.
            pageSize[0] = 0;
            response = client.call("GET", gitHubApiUrl + "/user/repos?per_page=100&page=" + ++page, null, repositories -> {
                JsonArray all = JsonParser.parseString(repositories).getAsJsonArray();
                pageSize[0] = all.size();
                for (JsonElement repository : all) {
                    String name = repository.getAsJsonObject().get("full_name").getAsString();
                    if (name.toLowerCase(Locale.ROOT).contains(contained)) {
                        found.add(repository);
                    }
                }
                // Each converter returns all matches so far. The last response thus carries the
                // matches from every page read.
                return found.toString();
            });
        } while (pageSize[0] == 100);
        return response;
    }

    public Response getGitHubBranches(String repoPath) {
        // Asks GitHub for one page of up to 100 branches.
        return call("GET", repoPath, "/branches?per_page=100", null, null);
    }

    public Response getFilesInBranchOrTag(String repoPath, String ref, String fileEnding) {
        // The recursive tree lists every entry of the ref. VcsClient.files filters its "tree"
        // array by the file ending.
        return call("GET", repoPath, "/git/trees/" + encode(ref) + "?recursive=1", null,
                tree -> VcsClient.files(JsonParser.parseString(tree).getAsJsonObject().getAsJsonArray("tree"), fileEnding));
    }

    public Response getGitHubTags(String repoPath) {
        return call("GET", repoPath, "/tags?per_page=100", null, null);
    }

    public Response getLatestCommitForFile(String repoPath, String ref, String filePath) {
        // sha selects the ref and path the file, and per_page=1 with VcsClient::first keeps only
        // the newest commit that touched it.
        return call("GET", repoPath, "/commits?per_page=1&sha=" + encode(ref) + "&path=" + encode(filePath), null,
                VcsClient::first);
    }

    /** The decoded content of the file. */
    public Response getGitHubFileContent(String repoPath, String filePath, String parentRef) {
        // GitHub sends the content as base64 split into lines. The MIME decoder accepts those line
        // breaks, and the bytes are read as UTF-8.
        return call("GET", repoPath, contents(filePath) + "?ref=" + encode(parentRef), null,
                file -> new String(Base64.getMimeDecoder().decode(
                        JsonParser.parseString(file).getAsJsonObject().get("content").getAsString()), StandardCharsets.UTF_8));
    }

    public Response createNewGitHubBranch(String repoPath, String newBranchName, String sha) {
        // newBranchName goes into the JSON body, so it is not URL-encoded here.
        return call("POST", repoPath, "/git/refs", VcsClient.object("ref", "refs/heads/" + newBranchName, "sha", sha), null);
    }

    public Response deleteRef(String repoPath, String branchName) {
        // Any %2F that encode produces is turned back into "/", so "feature/x" addresses
        // refs/heads/feature/x as nested path segments.
        return call("DELETE", repoPath, "/git/refs/heads/" + encode(branchName).replace("%2F", "/"), null, null);
    }

    /** Commits the file with GitHub's body ({message, content in base64, branch, sha of the replaced file}). */
    public Response updateOrCreateFile(String repoPath, String filePath, String jsonBody) {
        return call("PUT", repoPath, contents(filePath), jsonBody, null);
    }

    public Response createNewMRinGitHub(String repoPath, String base, String head, String title, String modeler) {
        return call("POST", repoPath, "/pulls", VcsClient.object("title", title, "head", head, "base", base,
                "body", "Opened from the " + modeler + " modeler in Confluence."), null);
    }

    public Response acceptMergeRequestById(String repoPath, int pullNumber) {
        return call("PUT", repoPath, "/pulls/" + pullNumber + "/merge", null, null);
    }

    /** Calls /repos/owner/repo of GitHub's API followed by the path, which must stay inside the repository. */
    private Response call(String method, String repoPath, String path, String body, Function<String, Object> convert) {
        // repoPath must be exactly owner/name, built only from word characters, dots and dashes.
        // "octo/app" passes, "a/b/c" fails the pattern and "octo/.." is caught by the ".." test.
        if (repoPath == null || !repoPath.matches("[\\w.-]+/[\\w.-]+") || repoPath.contains("..")) {
            return VcsClient.text(Response.Status.BAD_REQUEST, "The repository must be given as owner/name.");
        }
        // The path is split at "/" and "?", and any segment that is exactly ".." is refused. For
        // example, "/contents/../x" yields "", "contents", "..", "x".
        if (Arrays.asList(path.split("[/?]")).contains("..")) {
            return VcsClient.text(Response.Status.BAD_REQUEST, "The path must stay inside the repository.");
        }
        return client.call(method, gitHubApiUrl + "/repos/" + repoPath + path, body, convert);
    }

    private static String contents(String filePath) {
        // The slashes of the file path are kept, so "decisions/discount.dmn" becomes
        // /contents/decisions/discount.dmn. Because of that, a ".." in it stays a segment that
        // call refuses.
        return "/contents/" + encode(filePath).replace("%2F", "/");
    }

    private static boolean isConfigured(AppConfigResource.Config config) {
        return VcsClient.complete(config.getGitHubClientId(), config.getGitHubClientSecret());
    }

    /**
     * Reading the current configuration first leaves every non-GitHub field as it was.
     */
    private void store(String clientId, String clientSecret) {
        AppConfigResource.Config config = appConfigurationService.getConfig();
        config.setGitHubClientId(clientId);
        config.setGitHubClientSecret(clientSecret);
        appConfigurationService.setConfig(config);
    }
}
