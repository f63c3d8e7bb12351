// Part of the Confluence stand-in's host runtime (not Atlassian code): HTTP basic auth sets the request's user, for
// the javax and the jakarta contexts alike.
package standin.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

class BasicAuthHandler extends Handler.Wrapper {

    private static final String CHALLENGE = "Basic realm=\"Confluence\"";

    private final UserAccessor userAccessor;

    BasicAuthHandler(UserAccessor userAccessor, Handler handler) {
        super(handler);
        this.userAccessor = userAccessor;
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String header = request.getHeaders().get(HttpHeader.AUTHORIZATION);
        ConfluenceUser user = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            user = userAccessor.authenticate(credentials[0], credentials.length > 1 ? credentials[1] : null);
            if (user == null) {
                response.getHeaders().put(HttpHeader.WWW_AUTHENTICATE, CHALLENGE);
                Response.writeError(request, response, callback, HttpServletResponse.SC_UNAUTHORIZED);
                return true;
            }
        }
        AuthenticatedUserThreadLocal.set(user);
        try {
            return super.handle(request, response, callback);
        } finally {
            AuthenticatedUserThreadLocal.reset();
        }
    }

    static void unauthorized(HttpServletResponse response) throws IOException {
        response.setHeader("WWW-Authenticate", CHALLENGE);
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
