// Part of the Confluence stand-in's host runtime (not Atlassian code): HTTP basic auth sets the request's user.
package standin.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class BasicAuthFilter implements Filter {

    private final UserAccessor userAccessor;

    BasicAuthFilter(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String header = ((HttpServletRequest) request).getHeader("Authorization");
        ConfluenceUser user = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            user = userAccessor.authenticate(credentials[0], credentials.length > 1 ? credentials[1] : null);
            if (user == null) {
                unauthorized((HttpServletResponse) response);
                return;
            }
        }
        AuthenticatedUserThreadLocal.set(user);
        try {
            chain.doFilter(request, response);
        } finally {
            AuthenticatedUserThreadLocal.reset();
        }
    }

    static void unauthorized(HttpServletResponse response) throws IOException {
        response.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
