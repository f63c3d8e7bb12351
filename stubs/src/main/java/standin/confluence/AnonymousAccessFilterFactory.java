// Part of the Confluence stand-in's host runtime (not Atlassian code): REST v1 answers 401 to anonymous calls
// of resources and methods that are not @AnonymousAllowed.
package standin.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

class AnonymousAccessFilterFactory implements ResourceFilterFactory {

    @Override
    public List<ResourceFilter> create(AbstractMethod method) {
        if (method.isAnnotationPresent(AnonymousAllowed.class)
                || method.getResource().isAnnotationPresent(AnonymousAllowed.class)) {
            return null;
        }
        ContainerRequestFilter requireUser = request -> {
            if (AuthenticatedUserThreadLocal.get() == null) {
                throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED)
                        .header("WWW-Authenticate", "Basic realm=\"Confluence\"").build());
            }
            return request;
        };
        return List.of(new ResourceFilter() {
            @Override
            public ContainerRequestFilter getRequestFilter() {
                return requireUser;
            }

            @Override
            public ContainerResponseFilter getResponseFilter() {
                return null;
            }
        });
    }
}
