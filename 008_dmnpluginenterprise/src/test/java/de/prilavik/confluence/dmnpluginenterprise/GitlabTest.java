/*
 * Drives the plugin's GitLab REST endpoints end to end against a GitLab server started for each
 * test. It covers configuration by an administrator, the user's OAuth login, then reads and writes
 * in a repository. Each test starts the GitLab server and a host with the plugin installed, and
 * sends its requests through an HTTP client bound to that host. The single test runs its steps in
 * a fixed order because each step relies on state left by the one before: the stored
 * configuration, the token from the login and the branch merged at the end.
 */
package de.prilavik.confluence.dmnpluginenterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.HttpTestClient;
import standin.confluence.Site;
import standin.gitlab.GitLabServer;

class GitlabTest {

    /**
     * call prefixes every request path with this base, so "/isConfigured" is sent to the GitLab
     * resource's isConfigured endpoint.
     */
    private static final String GITLAB = "/rest/dmn-plugin-enterprise/1.0/gitlab";

    private Host host;
    private HttpTestClient http;
    private final GitLabServer gitLab = new GitLabServer();

    @BeforeEach
    void start() throws Exception {
        // The GitLab server starts first because the configuration stored later embeds its URL.
        gitLab.start(0);
        host = new Host(Site.readDefault());
        host.install(new DmnPluginEnterpriseStart());
        // The client targets whatever host.start returns, so it can only be built after the plugin
        // is installed and the host has started.
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
        gitLab.stop();
    }

    /**
     * A null body also sends no content type. The test passes a null user where it expects 401 for
     * a request made without a user.
     */
    private HttpResponse<String> call(String method, String user, String path, String body) throws Exception {
        return http.send(method, GITLAB + path, user, body == null ? null : "application/json", body);
    }

    private String ok(String method, String path, String body) throws Exception {
        HttpResponse<String> response = call(method, "alice", path, body);
        // Any 2xx status passes; for example, 204 / 100 is 2. On failure, the message shows the
        // status and the body.
        assertTrue(response.statusCode() / 100 == 2, response.statusCode() + " " + response.body());
        return response.body();
    }

    /**
     * The regex keeps only the named parameter's value and decodes it. For example,
     * "...?code=a%2Bb&state=s" with name "code" gives "a%2Bb", then "a+b". If the name is absent,
     * nothing matches and the whole URL comes back, decoded.
     */
    private static String query(String url, String name) {
        return URLDecoder.decode(url.replaceAll(".*[?&]" + name + "=([^&]*).*", "$1"), StandardCharsets.UTF_8);
    }

    @Test
    void configurationLoginAndRepositoryWorkAgainstGitLab() throws Exception {
        String config = "{\"gitLabClientId\":\"gitlab-client\",\"gitLabClientSecret\":\"gitlab-secret\",\"gitLabBaseUrl\":\""
                + gitLab.getUrl() + "\"}";
        // Changing the configuration needs an administrator: the ordinary user gets 403, and a
        // request without a user gets 401 even for the configuration check.
        assertEquals(403, call("PUT", "alice", "/config", config).statusCode());
        assertEquals(401, call("GET", null, "/isConfigured", null).statusCode());
        assertEquals("false", ok("GET", "/isConfigured", null));
        assertEquals(204, call("PUT", "admin", "/config", config).statusCode());
        assertEquals("true", ok("GET", "/isConfigured", null));
        // The administrator sees the secret in the full configuration. The ordinary user gets 404
        // below when asking for it as a single setting.
        assertTrue(call("GET", "admin", "/config", null).body().contains("\"gitLabClientSecret\":\"gitlab-secret\""));
        assertEquals("\"" + gitLab.getUrl() + "\"", ok("GET", "/config/gitLabBaseUrl", null));
        assertEquals(404, call("GET", "alice", "/config/gitLabClientSecret", null).statusCode());
        // Before the OAuth login the user has no GitLab token, so repository calls are answered
        // with 401.
        assertEquals(401, call("GET", "alice", "/projects?repoUrl=x", null).statusCode());

        String login = ok("GET", "/oauth", null);
        assertTrue(login.startsWith(gitLab.getUrl() + "/oauth/authorize?"), login);
        // A default HttpClient does not follow redirects. The GitLab server's redirect back to the
        // plugin is therefore read from the Location header instead of being followed.
        HttpResponse<String> authorized = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(login)).build(),
                HttpResponse.BodyHandlers.ofString());
        String redirect = authorized.headers().firstValue("Location").orElseThrow();
        // A state that differs from the one issued with the login URL is rejected with 400, even
        // when the code is valid.
        assertEquals(400, call("GET", "alice", "/oauth/redirect?code=" + query(redirect, "code") + "&state=forged", null).statusCode());
        ok("GET", "/oauth/redirect?code=" + query(redirect, "code") + "&state=" + query(redirect, "state"), null);

        // repoUrl is only x because the resource always calls the configured base URL, so the
        // value plays no part.
        assertTrue(ok("GET", "/projects?repoUrl=x", null).contains("\"path_with_namespace\":\"ada/diagrams\""));
        assertTrue(ok("GET", "/projects/search?repoUrl=x&containedString=diag", null).contains("\"id\":1"));
        assertEquals("[]", ok("GET", "/projects/search?repoUrl=x&containedString=nothing", null));
        assertTrue(ok("GET", "/projectName?repoUrl=x&projectId=1", null).contains("diagrams"));
        assertTrue(ok("GET", "/branches?repoUrl=x&projectId=1", null).contains("\"name\":\"main\""));
        assertTrue(ok("GET", "/tags?repoUrl=x&projectId=1", null).contains("\"name\":\"v1.0\""));
        // Only paths with the .dmn ending are kept; the .bpmn file on the same branch must be
        // filtered out.
        String dmnFiles = ok("GET", "/branch/files?repoUrl=x&projectId=1&ref=main&fileEnding=.dmn", null);
        assertTrue(dmnFiles.contains("decisions/discount.dmn") && !dmnFiles.contains("order.bpmn"), dmnFiles);
        assertTrue(ok("GET", "/tag/files?repoUrl=x&projectId=1&ref=v1.0&fileEnding=.dmn", null).contains("discount.dmn"));
        assertTrue(ok("GET", "/commit?repoUrl=x&projectId=1&ref=main&filePath=decisions/discount.dmn", null).contains("\"id\""));
        String content = ok("GET", "/fileContent?repoUrl=x&projectId=1&ref=main&filePath=decisions/discount.dmn", null);
        assertTrue(content.contains("definitions"), content);
        assertEquals("discount.dmn", ok("GET", "/filename?repoUrl=x&projectId=1&ref=main&filePath=decisions/discount.dmn", null));

        // Creates branch review from main, changes one file and adds another on it, opens a merge
        // request into main and accepts it. The reads that follow must then see both commits on
        // main.
        ok("POST", "/branch/create?repoUrl=x&projectId=1&newBranch=review&ref=main", null);
        // The body carries no branch field; the resource fills it in from ref, here review.
        ok("PUT", "/update/file?repoUrl=x&projectId=1&ref=review&filePath=decisions/discount.dmn",
                "{\"content\":\"<definitions id=\\\"changed\\\"/>\",\"commit_message\":\"Change\"}");
        ok("POST", "/create/file?repoUrl=x&projectId=1&ref=review&filePath=decisions/new.dmn",
                "{\"content\":\"<definitions id=\\\"new\\\"/>\",\"commit_message\":\"Add\"}");
        String request = ok("POST", "/mergerequest/new?repoUrl=x&projectId=1&parentRef=main&ref=review&title=Review", null);
        // The merge request's iid is cut out of the JSON response. For example,
        // {"id":7,"iid":1,...} gives "1". The greedy match takes the last "iid" in the body.
        ok("PUT", "/mergerequest/accept?repoUrl=x&projectId=1&iid=" + request.replaceAll(".*\"iid\":(\\d+).*", "$1"), null);
        assertEquals("<definitions id=\"changed\"/>",
                ok("GET", "/fileContent?repoUrl=x&projectId=1&ref=main&filePath=decisions/discount.dmn", null));
        assertTrue(ok("GET", "/branch/files?repoUrl=x&projectId=1&ref=main&fileEnding=.dmn", null).contains("decisions/new.dmn"));

        // Deleting clears all three GitLab settings, so the configuration check reports false
        // again.
        assertEquals(204, call("DELETE", "admin", "/config", null).statusCode());
        assertEquals("false", ok("GET", "/isConfigured", null));
    }
}
