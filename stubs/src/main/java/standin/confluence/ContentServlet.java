// Part of the Confluence stand-in's host runtime (not Atlassian code): renders pages with their macros
// (GET /pages/viewpage.action) and serves GET and DELETE /rest/api/content/{id}.
package standin.confluence;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

class ContentServlet extends HttpServlet {

    private final Host host;

    ContentServlet(Host host) {
        this.host = host;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if ("/pages/viewpage.action".equals(request.getServletPath() + request.getPathInfo())) {
            Page page = permittedPage(request.getParameter("pageId"), Permission.VIEW, response);
            if (page != null) {
                view(page, StringUtils.defaultIfEmpty(request.getParameter("outputType"), "display"), response);
            }
            return;
        }
        Page page = permittedPage(contentId(request), Permission.VIEW, response);
        if (page != null) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", page.getIdAsString());
            json.put("type", "page");
            json.put("title", page.getTitle());
            json.put("space", Map.of("key", page.getSpaceKey()));
            json.put("version", Map.of("number", page.getVersion()));
            // The body is always included here, while Confluence's REST API returns body.storage
            // only when the request asks for it with expand=body.storage and otherwise lists it
            // under _expandable.
            json.put("body", Map.of("storage", Map.of("value", page.getBodyAsString(), "representation", "storage")));
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(new GsonBuilder().disableHtmlEscaping().create().toJson(json));
        }
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Page page = permittedPage(contentId(request), Permission.EDIT, response);
        if (page != null) {
            host.getPageManager().trashPage(page);
            host.getEventPublisher().publish(new PageTrashedEvent(page));
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        }
    }

    private static String contentId(HttpServletRequest request) {
        String path = request.getPathInfo();
        return path != null && path.startsWith("/content/") ? path.substring("/content/".length()) : null;
    }

    /** The page, or null after answering 404, 401 or 403. */
    private Page permittedPage(String id, Permission permission, HttpServletResponse response) throws IOException {
        Page page = StringUtils.isNumeric(id) ? host.getPageManager().getPage(Long.parseLong(id)) : null;
        if (page == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such page");
        } else if (!host.getPermissionManager().hasPermission(AuthenticatedUserThreadLocal.get(), permission, page)) {
            if (AuthenticatedUserThreadLocal.get() == null) {
                BasicAuthHandler.unauthorized(response);
            } else {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Not permitted");
            }
            return null;
        }
        return page;
    }

    private void view(Page page, String outputType, HttpServletResponse response) throws IOException {
        String body;
        try {
            body = host.getXhtmlContent().replaceMacros(page.getBodyAsString(), (text, definition) -> {
                Macro macro = host.macros.get(definition.getName());
                if (macro == null) {
                    return "<div class=\"unknown-macro\">Unknown macro: "
                            + StringEscapeUtils.escapeHtml4(definition.getName()) + "</div>";
                }
                DefaultConversionContext context = new DefaultConversionContext(new PageContext(page, outputType));
                context.setProperty("macroDefinition", definition);
                try {
                    return macro.execute(definition.getParameters(), definition.getBodyText(), context);
                } catch (MacroExecutionException e) {
                    return "<div class=\"macro-error\">" + StringEscapeUtils.escapeHtml4(e.getMessage()) + "</div>";
                }
            });
        } catch (XhtmlException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }
        if ("display".equals(outputType)) {
            host.getEventPublisher().publish(new PageViewEvent(page));
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<html><head><title>" + StringEscapeUtils.escapeHtml4(page.getTitle())
                + "</title></head><body>\n" + body + "\n</body></html>");
    }
}
