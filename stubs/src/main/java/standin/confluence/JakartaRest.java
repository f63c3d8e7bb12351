// Part of the Confluence stand-in's host runtime (not Atlassian code): runs an app's jakarta.ws.rs resources on Jersey 3
// in an ee10 context, JSON through Jackson 2; anonymous calls of resources that are not @AnonymousAllowed get 401.
package standin.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.core.Response;

import java.util.List;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;

final class JakartaRest {

    private JakartaRest() {
    }

    static boolean isJakartaResource(Object resource) {
        return resource.getClass().isAnnotationPresent(jakarta.ws.rs.Path.class);
    }

    static ServletContextHandler context(String contextPath, List<Object> resources) {
        ResourceConfig config = new ResourceConfig();
        resources.forEach(config::registerInstances);
        config.register(JacksonFeature.class);
        config.register((DynamicFeature) JakartaRest::requireUserUnlessAnonymousAllowed);
        config.property(ServerProperties.WADL_FEATURE_DISABLE, true);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath(contextPath);
        context.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
        return context;
    }

    private static void requireUserUnlessAnonymousAllowed(ResourceInfo resource, FeatureContext feature) {
        if (resource.getResourceMethod().isAnnotationPresent(AnonymousAllowed.class)
                || resource.getResourceClass().isAnnotationPresent(AnonymousAllowed.class)) {
            return;
        }
        feature.register((jakarta.ws.rs.container.ContainerRequestFilter) request -> {
            if (AuthenticatedUserThreadLocal.get() == null) {
                request.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .header("WWW-Authenticate", "Basic realm=\"Confluence\"").build());
            }
        });
    }
}
