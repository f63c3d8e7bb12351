// Part of the Confluence stand-in's host runtime (not Atlassian code): runs a new action instance for each
// /plugins/...action or /admin/plugins/...action request and renders the Velocity view registered for its result;
// actions under /admin/ run only for Confluence administrators.
package standin.confluence;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.opensymphony.webwork.ServletActionContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ActionServlet extends HttpServlet {

    record Registration(Supplier<? extends ConfluenceActionSupport> factory, Map<String, String> views) {
    }

    private final Host host;

    ActionServlet(Host host) {
        this.host = host;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getServletPath() + request.getPathInfo();
        Registration registration = host.actions.get(path);
        if (registration == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such action");
            return;
        }
        ConfluenceActionSupport action = registration.factory().get();
        boolean admin = path.startsWith("/admin/");
        if ((admin || !action.getClass().isAnnotationPresent(AnonymousSiteAccess.class)) && AuthenticatedUserThreadLocal.get() == null) {
            BasicAuthHandler.unauthorized(response);
            return;
        }
        if (admin && !host.getPermissionManager().isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Only Confluence administrators may open this page");
            return;
        }
        if (action instanceof SpaceAdminAction) {
            String key = request.getParameter("key") != null ? request.getParameter("key") : request.getParameter("spaceKey");
            SpaceAdminAction spaceAction = (SpaceAdminAction) action;
            spaceAction.setSpace(key == null ? null : host.getSpaceManager().getSpace(key));
            if (spaceAction.getSpace() != null && !host.getPermissionManager().hasPermission(AuthenticatedUserThreadLocal.get(),
                    Permission.ADMINISTER, spaceAction.getSpace())) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "You may not administer this space");
                return;
            }
        }
        // Only the plugin accessor is injected. WebWork in Confluence also sets request parameters
        // through the action's setters, which this stub never does, so actions see them only
        // through ServletActionContext.getRequest() during validate and execute.
        action.setPluginAccessor(host.getPluginAccessor());
        String result;
        ServletActionContext.setRequest(request);
        try {
            action.validate();
            result = action.execute();
        } catch (Exception e) {
            throw new IOException("Action failed", e);
        } finally {
            ServletActionContext.setRequest(null);
        }
        String view = registration.views().get(result);
        if (view == null) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No view for result " + result);
            return;
        }
        Map<String, Object> context = new HashMap<>();
        context.put("action", action);
        context.put("req", request);
        context.put("i18n", host.getI18nResolver());
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(VelocityUtils.getRenderedTemplate(view, context));
    }
}
