// Test helper of the Confluence stand-in (not Atlassian code): HTTP calls to a started host, as a site user.
package standin.confluence;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class HttpTestClient {

    private final HttpClient client = HttpClient.newHttpClient();
    private final String baseUrl;

    public HttpTestClient(Host host) {
        this.baseUrl = "http://127.0.0.1:" + host.getPort();
    }

    /** GET as the user (null: anonymous); the site's users have their name as password. */
    public HttpResponse<String> get(String path, String user) throws IOException, InterruptedException {
        return send("GET", path, user, null, null);
    }

    public HttpResponse<String> send(String method, String path, String user, String contentType, String body)
            throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
