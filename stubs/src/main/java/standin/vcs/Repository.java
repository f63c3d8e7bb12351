// Stand-in replacement for GitLab's and GitHub's REST APIs (not their code): the in-memory repository both stand-ins serve.
package standin.vcs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

public class Repository {

    public static final String DEFAULT_BRANCH = "main";

    /** A commit: its parents and the text of every file by path. */
    public static final class Commit {

        public final String sha = sha(UUID.randomUUID().toString());
        public final List<Commit> parents;
        public final String message;
        public final String author;
        public final Instant date = Instant.now();
        public final Map<String, String> files;

        Commit(List<Commit> parents, String message, String author, Map<String, String> files) {
            this.parents = parents;
            this.message = message;
            this.author = author;
            this.files = Map.copyOf(files);
        }
    }

    /** A merge (GitLab) or pull (GitHub) request of the source branch into the target; merge is set once merged. */
    public static final class Request {

        public final int number;
        public final String title;
        public final String source;
        public final String target;
        public final String body;
        public Commit merge;

        Request(int number, String title, String source, String target, String body) {
            this.number = number;
            this.title = title;
            this.source = source;
            this.target = target;
            this.body = body;
        }
    }

    public final int id;
    public final String owner;
    public final String name;
    public final Map<String, Commit> branches = new TreeMap<>();
    public final Map<String, Commit> tags = new TreeMap<>();
    public final List<Request> requests = new ArrayList<>();
    private final List<Commit> commits = new ArrayList<>();

    public Repository(int id, String owner, String name) {
        this.id = id;
        this.owner = owner;
        this.name = name;
    }

    /** The seeded repository "diagrams": a DMN and a BPMN file on main, tagged v1.0. */
    public static Repository sample(String owner) {
        Repository repository = new Repository(1, owner, "diagrams");
        repository.commit(DEFAULT_BRANCH, "Add the sample diagrams", owner, Map.of(
                "README.md", "Sample diagrams\n",
                "decisions/discount.dmn", """
                        <?xml version="1.0" encoding="UTF-8"?>
                        <definitions xmlns="https://www.omg.org/spec/DMN/20191111/MODEL/" id="discount" name="Discount" namespace="http://example.com/dmn">
                          <decision id="discount_decision" name="Discount"/>
                        </definitions>
                        """,
                "processes/order.bpmn", """
                        <?xml version="1.0" encoding="UTF-8"?>
                        <definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" id="order" targetNamespace="http://example.com/bpmn">
                          <process id="order_process"><startEvent id="start"/></process>
                        </definitions>
                        """));
        repository.tags.put("v1.0", repository.branches.get(DEFAULT_BRANCH));
        return repository;
    }

    /** @return the commit of a branch, tag or commit sha (null: the default branch), or null */
    public Commit resolve(String ref) {
        String name = ref == null ? DEFAULT_BRANCH : ref;
        Commit commit = branches.containsKey(name) ? branches.get(name) : tags.get(name);
        return commit != null ? commit : commits.stream().filter(c -> c.sha.equals(name)).findFirst().orElse(null);
    }

    /** Commits the changed files on the branch, which is created when it does not exist. */
    public Commit commit(String branch, String message, String author, Map<String, String> changes) {
        Commit head = branches.get(branch);
        Map<String, String> files = new TreeMap<>(head == null ? Map.of() : head.files);
        files.putAll(changes);
        return add(branch, head == null ? List.of() : List.of(head), message, author, files);
    }

    /** @return newest first, the commits reachable from head that changed the file (every one when path is null) */
    public List<Commit> history(Commit head, String path) {
        Set<Commit> reachable = ancestors(head);
        List<Commit> history = new ArrayList<>();
        for (int i = commits.size() - 1; i >= 0; i--) {
            Commit commit = commits.get(i);
            String content = path == null ? null : commit.files.get(path);
            if (reachable.contains(commit) && (path == null || (commit.parents.isEmpty() ? content != null
                    : commit.parents.stream().noneMatch(parent -> Objects.equals(parent.files.get(path), content))))) {
                history.add(commit);
            }
        }
        return history;
    }

    /** @return the path of every file (with its text) and directory (null) of the commit; unless recursive the top level */
    public SortedMap<String, String> tree(Commit commit, boolean recursive) {
        SortedMap<String, String> tree = new TreeMap<>();
        commit.files.forEach((path, content) -> {
            for (int slash = path.indexOf('/'); slash > 0; slash = path.indexOf('/', slash + 1)) {
                tree.put(path.substring(0, slash), null);
            }
            tree.put(path, content);
        });
        tree.keySet().removeIf(path -> !recursive && path.contains("/"));
        return tree;
    }

    /** Opens a request to merge the source branch into the target. */
    public Request open(String title, String source, String target, String body) {
        if (!branches.containsKey(source) || !branches.containsKey(target) || source.equals(target)) {
            throw new IllegalArgumentException("Source and target must be two existing branches.");
        }
        Request request = new Request(requests.size() + 1, title, source, target, body);
        requests.add(request);
        return request;
    }

    /** Merges the request with a merge commit on the target; fails when both sides changed a file differently. */
    public Commit merge(Request request, String author) {
        Commit source = branches.get(request.source);
        Commit target = branches.get(request.target);
        if (request.merge != null || source == null || target == null) {
            throw new IllegalStateException("The request is merged or one of its branches is gone.");
        }
        Set<Commit> common = ancestors(source);
        common.retainAll(ancestors(target));
        Commit base = history(source, null).stream().filter(common::contains).findFirst().orElse(null);
        Map<String, String> files = new TreeMap<>(target.files);
        source.files.forEach((path, content) -> {
            String before = base == null ? null : base.files.get(path);
            if (!Objects.equals(content, before) && !Objects.equals(content, files.get(path))) {
                if (!Objects.equals(files.get(path), before)) {
                    throw new IllegalStateException("Both branches changed " + path + ".");
                }
                files.put(path, content);
            }
        });
        request.merge = add(request.target, List.of(target, source),
                "Merge branch '" + request.source + "' into '" + request.target + "'\n\n" + request.title, author, files);
        return request.merge;
    }

    /** @return the SHA-1 of the text, in hex */
    public static String sha(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Commit add(String branch, List<Commit> parents, String message, String author, Map<String, String> files) {
        Commit commit = new Commit(parents, message, author, files);
        commits.add(commit);
        branches.put(branch, commit);
        return commit;
    }

    private static Set<Commit> ancestors(Commit head) {
        Set<Commit> ancestors = new HashSet<>();
        Deque<Commit> todo = new ArrayDeque<>(List.of(head));
        while (!todo.isEmpty()) {
            Commit commit = todo.pop();
            if (ancestors.add(commit)) {
                todo.addAll(commit.parents);
            }
        }
        return ancestors;
    }
}
