// Stand-in replacement for GitLab's REST API (not GitLab's code): OAuth and the API v4 calls of enterprisecore's GitlabResource.
package standin.gitlab;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import standin.vcs.Repository;
import standin.vcs.Repository.Commit;
import standin.vcs.VcsServer;

public class GitLabServer extends VcsServer {

    /** A GitLab with the client gitlab-client / gitlab-secret. */
    public GitLabServer() {
        this("gitlab-client", "gitlab-secret");
    }

    /** A GitLab whose one user "ada" owns the project "ada/diagrams" (id 1), for the OAuth client given. */
    public GitLabServer(String clientId, String clientSecret) {
        super(clientId, clientSecret, "ada", "/oauth/authorize", "/oauth/token");
    }

    @Override
    protected Object api(String method, List<String> path, Map<String, String> query, JsonObject body) {
        if (path.size() < 3 || !String.join("/", path.subList(0, 3)).equals("api/v4/projects")) {
            throw new Fail(404, "404 Not Found");
        }
        String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        if (path.size() == 3 && method.equals("GET")) {
            return page(project().get("path_with_namespace").toString().contains(search) ? List.of(project()) : List.of(),
                    query, 20);
        }
        if (path.size() == 3 || !List.of(String.valueOf(repository.id), repository.owner + "/" + repository.name)
                .contains(path.get(3))) {
            throw new Fail(404, "404 Project Not Found");
        }
        String route = method + " /" + String.join("/", path.subList(4, path.size()));
        Commit ref = repository.resolve(query.get("ref"));
        switch (route) {
            case "GET /":
                return project();
            case "GET /repository/branches":
                return page(repository.branches.keySet().stream().map(this::branch).toList(), query, 20);
            case "POST /repository/branches":
                if (repository.branches.containsKey(query.get("branch"))) {
                    throw new Fail(400, "Branch already exists");
                }
                repository.branches.put(query.get("branch"), found(ref, "404 Ref"));
                return new Reply(201, branch(query.get("branch")));
            case "GET /repository/tags":
                return page(repository.tags.entrySet().stream().map(tag -> object("name", tag.getKey(),
                        "target", tag.getValue().sha, "commit", commit(tag.getValue()))).toList(), query, 20);
            case "GET /repository/tree":
                // Tree entry ids here are derived from the path joined with the content, so
                // identical files at different paths get different ids, whereas GitLab returns the
                // git object id, which is the same for identical content.
                return page(repository.tree(found(ref, "404 Tree"), "true".equals(query.get("recursive"))).entrySet()
                        .stream().map(entry -> object("id", Repository.sha(entry.getKey() + entry.getValue()),
                                "name", entry.getKey().substring(entry.getKey().lastIndexOf('/') + 1),
                                "type", entry.getValue() == null ? "tree" : "blob", "path", entry.getKey(),
                                "mode", entry.getValue() == null ? "040000" : "100644")).toList(), query, 20);
            case "GET /repository/commits":
                return page(repository.history(found(repository.resolve(query.get("ref_name")), "404 Ref"),
                        query.get("path")).stream().map(GitLabServer::commit).toList(), query, 20);
            case "POST /merge_requests":
                return new Reply(201, mergeRequest(repository.open(string(body, "title"), string(body, "source_branch"),
                        string(body, "target_branch"), string(body, "description"))));
            default:
                break;
        }
        Matcher merge = match(route, "PUT /merge_requests/(\\d+)/merge");
        if (merge != null) {
            Repository.Request request = found(repository.requests.stream()
                    .filter(r -> r.number == Integer.parseInt(merge.group(1))).findFirst().orElse(null), "404 Merge Request");
            if (request.merge != null) {
                throw new Fail(405, "405 Method Not Allowed");
            }
            try {
                repository.merge(request, user);
            } catch (IllegalStateException e) {
                throw new Fail(406, "Branch cannot be merged");
            }
            return mergeRequest(request);
        }
        Matcher file = match(route, "(GET|PUT|POST) /repository/files/(.+?)(/raw)?");
        if (file == null || !method.equals("GET") && file.group(3) != null) {
            throw new Fail(404, "404 Not Found");
        }
        String filePath = file.group(2);
        if (method.equals("GET")) {
            String content = found(found(ref, "404 Commit").files.get(filePath), "404 File");
            // GitLab's file reply also carries fields such as size, blob_id, commit_id and
            // last_commit_id, which this stub leaves out.
            return file.group(3) != null ? content : object("file_name", filePath.substring(filePath.lastIndexOf('/') + 1),
                    "file_path", filePath, "ref", query.get("ref"), "encoding", "base64",
                    "content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
        }
        String branch = string(body, "branch");
        String content = string(body, "content");
        if (branch == null || content == null || string(body, "commit_message") == null) {
            throw new Fail(400, "branch, content and commit_message are required");
        }
        boolean exists = found(repository.branches.get(branch), "404 Branch").files.containsKey(filePath);
        if (exists != method.equals("PUT")) {
            throw new Fail(400, exists ? "A file with this name already exists" : "A file with this name doesn't exist");
        }
        repository.commit(branch, string(body, "commit_message"), user, Map.of(filePath, "base64".equals(string(body,
                "encoding")) ? new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8) : content));
        return new Reply(exists ? 200 : 201, object("file_path", filePath, "branch", branch));
    }

    private Map<String, Object> project() {
        return object("id", repository.id, "name", repository.name, "path", repository.name,
                "path_with_namespace", repository.owner + "/" + repository.name, "default_branch", Repository.DEFAULT_BRANCH,
                "web_url", getUrl() + "/" + repository.owner + "/" + repository.name);
    }

    private Map<String, Object> branch(String name) {
        return object("name", name, "commit", commit(repository.branches.get(name)),
                "default", name.equals(Repository.DEFAULT_BRANCH));
    }

    private static Map<String, Object> commit(Commit commit) {
        return object("id", commit.sha, "short_id", commit.sha.substring(0, 8), "title", commit.message.lines().findFirst()
                .orElse(""), "message", commit.message, "author_name", commit.author, "created_at", commit.date.toString(),
                "parent_ids", commit.parents.stream().map(parent -> parent.sha).toList());
    }

    private Map<String, Object> mergeRequest(Repository.Request request) {
        // Both id and iid are the request number here, whereas in GitLab id is an instance-wide id
        // and only iid is the number within the project, so the two usually differ.
        return object("id", request.number, "iid", request.number, "project_id", repository.id, "title", request.title,
                "description", request.body, "state", request.merge == null ? "opened" : "merged",
                "source_branch", request.source, "target_branch", request.target,
                "merge_commit_sha", request.merge == null ? null : request.merge.sha);
    }
}
