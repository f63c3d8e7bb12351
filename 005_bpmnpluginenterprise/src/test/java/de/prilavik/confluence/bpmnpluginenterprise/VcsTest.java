/*
 * Tests the enterprise plugin's GitHub and GitLab REST routes end to end against local fake
 * servers. Before each test, both fake servers and a host with the plugin installed start on free
 * ports, and after each test all three are stopped. Requests go through call, which prefixes the
 * plugin's REST root. ok also sends as alice and requires a 2xx answer. Repository routes answer
 * 401 until logIn has walked the OAuth redirect for alice, so each test logs in before it touches
 * a repository and logs out at the end.
 */
package de.prilavik.confluence.bpmnpluginenterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.HttpTestClient;
import standin.confluence.Site;
import standin.github.GitHubServer;
import standin.gitlab.GitLabServer;

class VcsTest {

    /**
     * JUnit 5 creates a new test instance per test by default, so each test gets its own fake
     * servers.
     */
    private final GitHubServer gitHub = new GitHubServer();
    private final GitLabServer gitLab = new GitLabServer();
    private Host host;
    private HttpTestClient http;

    @BeforeEach
    void start() throws Exception {
        // Port 0 asks for any free port. The chosen address is read back later with getUrl.
        gitHub.start(0);
        gitLab.start(0);
        host = new Host(Site.readDefault());
        // The plugin gets the GitHub server's URL when it is constructed. GitLab's base URL is
        // instead supplied through the config route in the GitLab test.
        host.install(new BpmnPluginEnterpriseStart(gitHub.getUrl()));
        // host.start returns the address that every request of the test client is sent to.
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
        gitHub.stop();
        gitLab.stop();
    }

    private HttpResponse<String> call(String method, String user, String path, String body) throws Exception {
        // A content type is sent only with a body, so GET and DELETE calls with a null body carry
        // no JSON header.
        return http.send(method, BpmnPluginEnterpriseTest.REST + path, user, body == null ? null : "application/json", body);
    }

    private String ok(String method, String path, String body) throws Exception {
        HttpResponse<String> response = call(method, "alice", path, body);
        // Integer division maps any status from 200 to 299 to 2. A failure message shows the
        // status and the body.
        assertTrue(response.statusCode() / 100 == 2, response.statusCode() + " " + response.body());
        return response.body();
    }

    /** Follows the login URL to the service, which approves at once, and ends the login with its code and state. */
    private void logIn(String service) throws Exception {
        // The plugin's /oauth route answers with the authorization URL as its body. A default
        // HttpClient does not follow redirects, so the service's approval comes back as a Location
        // header rather than being followed.
        String redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ok("GET", service + "/oauth", null)))
                .build(), HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElseThrow();
        // Everything after the first '?' in that Location (the code and state) is passed unchanged
        // to the plugin's redirect route as alice.
        ok("GET", service + "/oauth/redirect?" + redirect.substring(redirect.indexOf('?') + 1), null);
    }

    private static String field(String json, String name) {
        // The regex keeps only the first value after "name": and strips an optional opening quote.
        // It stops at a quote, comma or closing brace. For {"sha":"ab12","x":1} with name sha the
        // result is ab12, and for {"number":7} with name number it is 7. If the name is absent,
        // the whole JSON is returned. URLDecoder also turns any '+' into a space.
        return URLDecoder.decode(json.replaceAll("(?s).*?\"" + name + "\":\"?([^\",}]+).*", "$1"), StandardCharsets.UTF_8);
    }

    @Test
    void everyGitHubRouteWorksAfterTheOAuthLogin() throws Exception {
        String config = "{\"gitHubClientId\":\"github-client\",\"gitHubClientSecret\":\"github-secret\"}";
        // Only admin may write the config: alice gets 403, admin gets 204.
        assertEquals(403, call("PUT", "alice", "/github/config", config).statusCode());
        assertEquals(204, call("PUT", "admin", "/github/config", config).statusCode());
        assertEquals("true", ok("GET", "/github/isConfigured", null));
        // Reading the config as admin returns the stored secret.
        assertTrue(call("GET", "admin", "/github/config", null).body().contains("github-secret"));
        assertEquals(403, call("GET", "alice", "/github/oauth/test", null).statusCode());
        // The OAuth test route is also admin-only. Its answer starts with the fake GitHub server's
        // URL, which was passed to the plugin at install time.
        assertTrue(call("GET", "admin", "/github/oauth/test", null).body().startsWith(gitHub.getUrl()));
        // Before logIn, repository routes answer 401 for alice.
        assertEquals(401, call("GET", "alice", "/github/branches?repoPath=ada/diagrams", null).statusCode());
        logIn("/github");

        assertTrue(ok("GET", "/github/projects/search?containedString=diag", null).contains("ada/diagrams"));
        String branches = ok("GET", "/github/branches?repoPath=ada/diagrams", null);
        assertTrue(branches.contains("\"name\":\"main\""), branches);
        assertTrue(ok("GET", "/github/tags?repoPath=ada/diagrams", null).contains("\"name\":\"v1.0\""));
        // fileEnding filters by suffix, so the .bpmn listing must not contain the .dmn file.
        String files = ok("GET", "/github/branch/files?repoPath=ada/diagrams&ref=main&fileEnding=.bpmn", null);
        assertTrue(files.contains("processes/order.bpmn") && !files.contains(".dmn"), files);
        assertTrue(ok("GET", "/github/tag/files?repoPath=ada/diagrams&ref=v1.0&fileEnding=.dmn", null).contains("discount.dmn"));
        String commit = ok("GET", "/github/commit?repoPath=ada/diagrams&ref=main&filePath=processes/order.bpmn", null);
        assertTrue(ok("GET", "/github/fileContent?repoPath=ada/diagrams&ref=main&filePath=processes/order.bpmn", null)
                .contains("definitions"));

        // The new branch starts at the commit sha returned for order.bpmn on main.
        ok("POST", "/github/branch/create?repoPath=ada/diagrams&newBranch=review&sha=" + field(commit, "sha"), null);
        // The JSON is left open so it can be closed in two ways: once without a sha and once with
        // one.
        String update = "{\"message\":\"Change\",\"branch\":\"review\",\"content\":\""
                + Base64.getEncoder().encodeToString("<definitions id=\"v2\"/>".getBytes(StandardCharsets.UTF_8)) + "\"";
        // An update without the file's current sha is rejected with 409.
        assertEquals(409, call("PUT", "alice", "/github/file?repoPath=ada/diagrams&filePath=processes/order.bpmn", update + "}")
                .statusCode());
        // Searching from the file's path makes field pick up the first sha after that path in the
        // listing.
        String sha = field(files.substring(files.indexOf("processes/order.bpmn")), "sha");
        ok("PUT", "/github/file?repoPath=ada/diagrams&filePath=processes/order.bpmn", update + ",\"sha\":\"" + sha + "\"}");
        // The pull request goes from review into main, and its number is used to accept it. After
        // that, main holds the new content.
        String pull = ok("POST", "/github/mergerequest/new?repoPath=ada/diagrams&base=main&head=review&title=Review&modeler=BPMN", null);
        ok("PUT", "/github/mergerequest/accept?repoPath=ada/diagrams&pullNumber=" + field(pull, "number"), null);
        assertEquals("<definitions id=\"v2\"/>",
                ok("GET", "/github/fileContent?repoPath=ada/diagrams&ref=main&filePath=processes/order.bpmn", null));
        ok("DELETE", "/github/branch?repoPath=ada/diagrams&branch=review", null);
        // After the delete, the branch list no longer contains review.
        assertFalse(ok("GET", "/github/branches?repoPath=ada/diagrams", null).contains("review"));

        // Deleting /user/github removes alice's login, so repository routes answer 401 again.
        // Deleting the config as admin makes isConfigured answer false.
        assertEquals(204, call("DELETE", "alice", "/user/github", null).statusCode());
        assertEquals(401, call("GET", "alice", "/github/branches?repoPath=ada/diagrams", null).statusCode());
        assertEquals(204, call("DELETE", "admin", "/github/config", null).statusCode());
        assertEquals("false", ok("GET", "/github/isConfigured", null));
    }

    @Test
    void theBpmnAppReachesGitLabWithTheUsersLogin() throws Exception {
        // The GitLab config carries the fake GitLab server's URL as base URL. The status of this
        // call is not checked; the login that follows depends on it.
        call("PUT", "admin", "/gitlab/config", "{\"gitLabClientId\":\"gitlab-client\",\"gitLabClientSecret\":\"gitlab-secret\","
                + "\"gitLabBaseUrl\":\"" + gitLab.getUrl() + "\"}");
        logIn("/gitlab");
        assertTrue(ok("GET", "/gitlab/branch/files?repoUrl=x&projectId=1&ref=main&fileEnding=.bpmn", null).contains("order.bpmn"));
        // The filename route returns only the last path segment: processes/order.bpmn becomes
        // order.bpmn.
        assertEquals("order.bpmn", ok("GET", "/gitlab/filename?repoUrl=x&projectId=1&ref=main&filePath=processes/order.bpmn", null));
        assertEquals(204, call("DELETE", "alice", "/user/gitlab", null).statusCode());
        // After the GitLab logout, the projects route answers 401 for alice.
        assertEquals(401, call("GET", "alice", "/gitlab/projects?repoUrl=x", null).statusCode());
    }
}
