/*
 * Runs the OAuth 2 authorization-code flow for one version-control service, then makes calls to it
 * with the stored token. login stores a random state for the current user and answers the
 * authorize URL. endLogin takes the redirect, checks and consumes that state, posts the code to
 * the token URL and stores the access_token. call sends requests with that token as a bearer
 * header. The order login, endLogin, call is required: endLogin rejects a state that login did not
 * store, and call answers 401 without a token. The static helpers build text or JSON answers and
 * post-process response bodies for call's convert.
 */
package de.prilavik.confluence.enterprisecore.rest.vcs;

import com.atlassian.confluence.setup.settings.SettingsManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.UserPropertyEnum;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HexFormat;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HTTP plumbing GitHub and GitLab share: the OAuth 2 login of the current user and the calls made with the user's token.
 */
final class VcsClient {

    private static final Logger log = LoggerFactory.getLogger(VcsClient.class);
    /**
     * Shared by all instances to make the unguessable OAuth states.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    /**
     * One client per instance with a 10-second connect timeout; send adds a 30-second timeout to
     * each request.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final String name;
    private final UserPropertiesService userPropertiesService;
    private final SettingsManager settingsManager;
    private final IPluginService pluginService;
    private final AuthValidator authValidator;
    private final UserPropertyEnum stateProperty;
    private final UserPropertyEnum tokenProperty;

    VcsClient(String name, UserPropertiesService userPropertiesService, SettingsManager settingsManager,
              IPluginService pluginService, AuthValidator authValidator) {
        this.name = name;
        this.userPropertiesService = userPropertiesService;
        this.settingsManager = settingsManager;
        this.pluginService = pluginService;
        this.authValidator = authValidator;
        // Property keys are derived from the name; for example, "gitlab" gives GITLAB_OAUTH_STATE
        // and GITLAB_TOKEN. valueOf throws IllegalArgumentException when no such constant exists,
        // so construction fails for other names.
        this.stateProperty = UserPropertyEnum.valueOf(name.toUpperCase() + "_OAUTH_STATE");
        this.tokenProperty = UserPropertyEnum.valueOf(name.toUpperCase() + "_TOKEN");
    }

    /**
     * @return the authorize URL with a new state kept for the current user; a test login is for administrators only
     */
    Response login(boolean test, boolean configured, String authorizeUrl, String clientId, String scope) {
        AuthValidator.Context context = authValidator.createContext((HttpServletRequest) null);
        // A test login needs Confluence administrator status; a normal login only needs an
        // authenticated user.
        if (test) {
            context.checkConfluenceAdminStatus();
        } else {
            context.checkAuthentication();
        }
        if (!configured) {
            return text(Response.Status.BAD_REQUEST, name + " is not configured.");
        }
        // 24 random bytes give a 48-character hex state, which needs no URL encoding.
        byte[] random = new byte[24];
        RANDOM.nextBytes(random);
        String state = HexFormat.of().formatHex(random);
        // Overwrites any earlier state, so only the user's most recently started login can be
        // completed.
        userPropertiesService.setProperty(stateProperty, state);
        // Answers the full authorize URL as plain text; the redirect_uri is the one endLogin sends
        // again in the token request.
        return text(Response.Status.OK, authorizeUrl + "?client_id=" + encode(clientId) + "&redirect_uri="
                + encode(redirectUri()) + "&response_type=code&scope=" + encode(scope) + "&state=" + state);
    }

    /**
     * Checks the state, exchanges the code for the user's access token and keeps it.
     */
    Response endLogin(boolean configured, String code, String state, String tokenUrl, String clientId, String clientSecret) {
        String expected = userPropertiesService.getProperty(stateProperty);
        // A missing or wrong state, or a missing code, answers 400 before the stored state is
        // touched, so a stray redirect does not cancel a pending login.
        if (expected == null || !expected.equals(state) || code == null) {
            return text(Response.Status.BAD_REQUEST, "This " + name + " login was not started here.");
        }
        // The state is consumed before the exchange, so each state allows at most one token
        // request, even if that request fails.
        userPropertiesService.deleteProperty(stateProperty.name());
        if (!configured) {
            return text(Response.Status.BAD_REQUEST, name + " is not configured.");
        }
        // The token request is a form-encoded POST, with every value URL-encoded.
        HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(tokenUrl))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(BodyPublishers.ofString("grant_type=authorization_code&code=" + encode(code) + "&redirect_uri="
                        + encode(redirectUri()) + "&client_id=" + encode(clientId) + "&client_secret=" + encode(clientSecret))));
        JsonElement token = null;
        try {
            // A body that is not a JSON object makes the parser throw, and a missing access_token
            // field gives null. Both cases leave token null.
            token = response == null ? null : JsonParser.parseString(response.body()).getAsJsonObject().get("access_token");
        } catch (RuntimeException e) {
            log.debug("{} answered no JSON", name, e);
        }
        if (token == null) {
            // Logs the status and body, or "unreachable" when send returned null.
            log.warn("{} login failed: {}", name, response == null ? "unreachable" : response.statusCode() + " " + response.body());
            return text(Response.Status.BAD_GATEWAY, "The " + name + " login failed.");
        }
        userPropertiesService.setProperty(tokenProperty, token.getAsString());
        return text(Response.Status.OK, "You are logged in to " + name + ". You may close this window.");
    }

    /**
     * Calls the service with the user's token; a successful answer's body goes through convert if given (which may
     * answer a Response itself), any other answer is handed on with its status.
     */
    Response call(String method, String url, String body, Function<String, Object> convert) {
        // Without a stored token, nothing is sent and the answer is 401.
        String token = userPropertiesService.getProperty(tokenProperty);
        if (token == null) {
            return text(Response.Status.UNAUTHORIZED, "Log in to " + name + " first.");
        }
        // A null body sends no body at all, even for methods such as POST.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer " + token)
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        if (body != null) {
            // The JSON content type is set only when there is a body to describe.
            request.header("Content-Type", "application/json");
        }
        HttpResponse<String> response = send(request);
        if (response == null) {
            return text(Response.Status.BAD_GATEWAY, name + " cannot be reached.");
        }
        // Any 2xx status counts as success; for example, 204 / 100 == 2.
        boolean ok = response.statusCode() / 100 == 2;
        // convert runs only on success; error bodies pass through raw with their original status.
        Object entity = ok && convert != null ? convert.apply(response.body()) : response.body();
        // When convert returns a Response, as first does for an empty array, that Response
        // replaces the whole answer.
        return entity instanceof Response answer ? answer : Response.status(response.statusCode()).entity(entity).build();
    }

    private HttpResponse<String> send(HttpRequest.Builder request) {
        try {
            // Every request asks for JSON and gets a 30-second overall timeout.
            return http.send(request.header("Accept", "application/json").timeout(Duration.ofSeconds(30)).build(),
                    BodyHandlers.ofString());
        } catch (IOException e) {
            log.warn("{} cannot be reached: {}", name, e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private String redirectUri() {
        // Built as base URL, then /rest/, the macro's REST path, /1.0/, the lower-case name and
        // /oauth/redirect. login and endLogin both use it, so the two requests send the same
        // redirect_uri.
        return settingsManager.getGlobalSettings().getBaseUrl() + "/rest/" + pluginService.getMacroName().getRestPath()
                + "/1.0/" + name.toLowerCase() + "/oauth/redirect";
    }

    /**
     * @return the files of a tree listing whose path ends with the file ending, as JSON
     */
    static String files(JsonArray tree, String fileEnding) {
        JsonArray files = new JsonArray();
        for (JsonElement entry : tree) {
            JsonObject file = entry.getAsJsonObject();
            // Only entries of type "blob" are kept. A null fileEnding becomes "", which every path
            // ends with, so then all blobs pass.
            if ("blob".equals(file.get("type").getAsString())
                    && file.get("path").getAsString().endsWith(fileEnding == null ? "" : fileEnding)) {
                files.add(file);
            }
        }
        return files.toString();
    }

    /**
     * @return the first element of a JSON array, or 404 when it is empty
     */
    static Object first(String array) {
        JsonArray elements = JsonParser.parseString(array).getAsJsonArray();
        // Returns an Object so that call can answer either the first element's JSON or a ready 404
        // Response.
        return elements.isEmpty() ? text(Response.Status.NOT_FOUND, "Nothing found.") : elements.get(0).toString();
    }

    /**
     * @return a JSON object of the keys and values
     */
    static String object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        // Expects keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object.toString();
    }

    static boolean complete(String... values) {
        for (String value : values) {
            // True only when every value is non-null and not blank; with no values at all, the
            // answer is true.
            if (value == null || value.isBlank()) {
                return false;
            }
        }
        return true;
    }

    static String encode(String value) {
        // URLEncoder encodes spaces as '+' for forms; these are replaced by %20 for use in URLs. A
        // literal '+' is already %2B before the replace, so it is unaffected, and null encodes as
        // "".
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static Response json(Object value) {
        // Serializes with the shared Gson and answers 200 with a JSON media type.
        return Response.ok(GSON.toJson(value), MediaType.APPLICATION_JSON).build();
    }

    static Response text(Response.Status status, String text) {
        // Plain-text answers carry user-facing messages and the authorize URL.
        return Response.status(status).entity(text).type(MediaType.TEXT_PLAIN).build();
    }
}
