// Stand-in replacement for GitHub's REST API (not GitHub's code): OAuth and the REST calls of enterprisecore's GithubResource.
package standin.github;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import standin.vcs.Repository;
import standin.vcs.Repository.Commit;
import standin.vcs.VcsServer;

public class GitHubServer extends VcsServer {

    /** A GitHub with the client github-client / github-secret. */
    public GitHubServer() {
        this("github-client", "github-secret");
    }

    /**
     * A GitHub whose one user "ada" owns the repository "ada/diagrams", for the OAuth client given; its web and API URL
     * are both {@link #getUrl()}.
     */
    public GitHubServer(String clientId, String clientSecret) {
        super(clientId, clientSecret, "ada", "/login/oauth/authorize", "/login/oauth/access_token");
    }

    @Override
    protected Object api(String method, List<String> path, Map<String, String> query, JsonObject body) {
        if ((method + " /" + String.join("/", path)).equals("GET /user/repos")) {
            // Only the one repository is listed, always as public, whereas GitHub lists every
            // repository the user can reach, each with its own visibility.
            return page(List.of(object("id", repository.id, "name", repository.name, "full_name", repository.owner + "/"
                    + repository.name, "owner", object("login", repository.owner), "private", false,
                    "default_branch", Repository.DEFAULT_BRANCH)), query, 30);
        }
        if (path.size() < 4 || !path.get(0).equals("repos") || !path.get(1).equals(repository.owner)
                || !path.get(2).equals(repository.name)) {
            throw new Fail(404, "Not Found");
        }
        String route = method + " /" + String.join("/", path.subList(3, path.size()));
        switch (route) {
            case "GET /branches":
                // Every branch is reported as unprotected, whereas GitHub reports each branch's
                // actual protection.
                return page(repository.branches.entrySet().stream().map(branch -> object("name", branch.getKey(),
                        "commit", object("sha", branch.getValue().sha), "protected", false)).toList(), query, 30);
            case "GET /tags":
                return page(repository.tags.entrySet().stream().map(tag -> object("name", tag.getKey(),
                        "commit", object("sha", tag.getValue().sha))).toList(), query, 30);
            case "GET /commits":
                return page(repository.history(found(repository.resolve(query.get("sha")), "Branch"), query.get("path"))
                        .stream().map(GitHubServer::commit).toList(), query, 30);
            case "POST /git/refs":
                String ref = String.valueOf(string(body, "ref"));
                if (!ref.startsWith("refs/heads/") || repository.branches.containsKey(ref.substring(11))) {
                    throw new Fail(422, "Reference already exists or is no branch");
                }
                Commit commit = repository.resolve(String.valueOf(string(body, "sha")));
                if (commit == null) {
                    throw new Fail(422, "Object does not exist");
                }
                repository.branches.put(ref.substring(11), commit);
                return new Reply(201, object("ref", ref, "object", object("sha", commit.sha, "type", "commit")));
            case "POST /pulls":
                return new Reply(201, pull(repository.open(string(body, "title"), string(body, "head"),
                        string(body, "base"), string(body, "body"))));
            default:
                break;
        }
        Matcher matcher = match(route, "GET /git/trees/(.+)");
        if (matcher != null) {
            Commit tree = found(repository.resolve(matcher.group(1)), "Tree");
            // truncated is always false here, whereas GitHub sets it when a recursive tree exceeds
            // its size limits.
            return object("sha", tree.sha, "tree", repository.tree(tree, query.containsKey("recursive")).entrySet().stream()
                    .map(entry -> object("path", entry.getKey(), "mode", entry.getValue() == null ? "040000" : "100644",
                            "type", entry.getValue() == null ? "tree" : "blob",
                            "sha", Repository.sha(entry.getValue() == null ? entry.getKey() : entry.getValue()))).toList(),
                    "truncated", false);
        }
        if ((matcher = match(route, "GET /contents/(.+)")) != null) {
            String filePath = matcher.group(1);
            String content = found(found(repository.resolve(query.get("ref")), "Ref").files.get(filePath), "File");
            return object("type", "file", "name", filePath.substring(filePath.lastIndexOf('/') + 1), "path", filePath,
                    "sha", Repository.sha(content), "encoding", "base64",
                    "content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
        }
        if ((matcher = match(route, "PUT /contents/(.+)")) != null) {
            return putFile(matcher.group(1), body);
        }
        if ((matcher = match(route, "DELETE /git/refs/heads/(.+)")) != null) {
            if (repository.branches.remove(matcher.group(1)) == null) {
                throw new Fail(422, "Reference does not exist");
            }
            return new Reply(204, "");
        }
        if ((matcher = match(route, "PUT /pulls/(\\d+)/merge")) != null) {
            int number = Integer.parseInt(matcher.group(1));
            Repository.Request request = found(repository.requests.stream().filter(r -> r.number == number).findFirst()
                    .orElse(null), "Pull Request");
            try {
                repository.merge(request, user);
            } catch (IllegalStateException e) {
                throw new Fail(405, "Pull Request is not mergeable");
            }
            return object("sha", request.merge.sha, "merged", true, "message", "Pull Request successfully merged");
        }
        throw new Fail(404, "Not Found");
    }

    /** Creates or updates a file; an update names the sha of the file it replaces. */
    private Object putFile(String filePath, JsonObject body) {
        String branch = body.has("branch") ? string(body, "branch") : Repository.DEFAULT_BRANCH;
        String replaced = found(repository.branches.get(branch), "Branch").files.get(filePath);
        if (string(body, "message") == null || string(body, "content") == null) {
            throw new Fail(422, "Invalid request: message and content are required");
        }
        if (replaced != null && !Repository.sha(replaced).equals(string(body, "sha"))) {
            throw new Fail(409, filePath + " does not match " + string(body, "sha"));
        }
        String content = new String(Base64.getMimeDecoder().decode(string(body, "content")), StandardCharsets.UTF_8);
        Commit commit = repository.commit(branch, string(body, "message"), user, Map.of(filePath, content));
        return new Reply(replaced == null ? 201 : 200, object("content", object("path", filePath,
                "sha", Repository.sha(content)), "commit", object("sha", commit.sha, "message", commit.message)));
    }

    private static Map<String, Object> commit(Commit commit) {
        return object("sha", commit.sha, "commit", object("message", commit.message,
                "author", object("name", commit.author, "date", commit.date.toString())),
                "parents", commit.parents.stream().map(parent -> object("sha", parent.sha)).toList());
    }

    private static Map<String, Object> pull(Repository.Request request) {
        return object("number", request.number, "state", request.merge == null ? "open" : "closed",
                "title", request.title, "body", request.body, "head", object("ref", request.source),
                "base", object("ref", request.target), "merged", request.merge != null,
                "merge_commit_sha", request.merge == null ? null : request.merge.sha);
    }
}
