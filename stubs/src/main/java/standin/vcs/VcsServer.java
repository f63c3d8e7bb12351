// Stand-in replacement for GitLab's and GitHub's REST APIs (not their code): HTTP server, OAuth login and token check.
package standin.vcs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VcsServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An answer with another status than 200. */
    public record Reply(int status, Object body) {
    }

    /** Ends a call with the status and message. */
    protected static final class Fail extends RuntimeException {

        private final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    protected final Repository repository;
    protected final String user;
    private final String clientId;
    private final String clientSecret;
    private final String authorizePath;
    private final String tokenPath;
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;

    protected VcsServer(String clientId, String clientSecret, String user, String authorizePath, String tokenPath) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.user = user;
        this.authorizePath = authorizePath;
        this.tokenPath = tokenPath;
        this.repository = Repository.sample(user);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** @return http://127.0.0.1:port */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers an API call with a token: a String is sent as text, a {@link Reply} with its status, anything else as JSON.
     *
     * @param path the decoded segments of the request path
     */
    protected abstract Object api(String method, List<String> path, Map<String, String> query, JsonObject body);

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = form(uri.getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (uri.getRawPath().equals(authorizePath)) {
                answer = authorize(exchange, query);
            } else if (uri.getRawPath().equals(tokenPath)) {
                answer = token(form(text));
            } else if (!tokens.contains(authorization.substring(authorization.indexOf(' ') + 1))) {
                answer = new Reply(401, Map.of("message", "401 Unauthorized"));
            } else {
                JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                answer = api(exchange.getRequestMethod(), Arrays.stream(uri.getRawPath().substring(1).split("/"))
                        .map(segment -> decode(segment.replace("+", "%2B"))).toList(), query, body.getAsJsonObject());
            }
        } catch (Fail e) {
            answer = new Reply(e.status, Map.of("message", e.getMessage()));
        } catch (RuntimeException e) {
            answer = new Reply(400, Map.of("message", String.valueOf(e.getMessage())));
        }
        Reply reply = answer instanceof Reply r ? r : new Reply(200, answer);
        boolean text = reply.body() instanceof String;
        byte[] bytes = (text ? (String) reply.body() : GSON.toJson(reply.body())).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text ? "text/plain; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Auto-approves the seeded user: redirects to redirect_uri with a new code and the state. */
    private Object authorize(HttpExchange exchange, Map<String, String> query) {
        String redirectUri = query.get("redirect_uri");
        if (!clientId.equals(query.get("client_id")) || redirectUri == null || !"code".equals(query.get("response_type"))) {
            throw new Fail(400, "Unknown client, or no redirect_uri or response_type=code");
        }
        String code = Repository.sha(UUID.randomUUID().toString());
        codes.put(code, redirectUri);
        exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code="
                + code + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8));
        return new Reply(302, "");
    }

    /** Exchanges a code given to this client for an access token. */
    private Object token(Map<String, String> form) {
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            throw new Fail(401, "invalid_client");
        }
        String redirectUri = codes.remove(String.valueOf(form.get("code")));
        if (redirectUri == null || !redirectUri.equals(form.get("redirect_uri"))) {
            throw new Fail(400, "invalid_grant");
        }
        String token = Repository.sha(UUID.randomUUID().toString());
        tokens.add(token);
        return object("access_token", token, "token_type", "bearer");
    }

    /** @return the request route's matcher if it matches the pattern, else null */
    protected static Matcher match(String route, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(route);
        return matcher.matches() ? matcher : null;
    }

    /** @return the value, or a 404 failure when it is null */
    protected static <T> T found(T value, String what) {
        if (value == null) {
            throw new Fail(404, what + " Not Found");
        }
        return value;
    }

    /** @return the string member of the body, or null */
    protected static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    /** @return the page of the items that the query's page and per_page ask for */
    protected static <T> List<T> page(List<T> items, Map<String, String> query, int perPage) {
        int size = Integer.parseInt(query.getOrDefault("per_page", String.valueOf(perPage)));
        int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    /** @return a JSON object of the keys and values, in order */
    protected static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return form;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
