/*
 * Accepts a JSON notification over PUT, checks that the caller is signed in and may edit the
 * diagram the notification points to, and then hands the payload to the shared
 * NotificationResource along with a fixed BPMN application type.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.NotificationModel;
import de.prilavik.confluence.enterprisecore.rest.NotificationResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path("/notifications")
@AnonymousSiteAccess
public class NotificationController {

    /**
     * Passed as the application type argument on every send call.
     */
    private static final String appType = "BPMN";

    private final NotificationResource notificationResource;
    private final AuthValidator authValidator;

    @Inject
    public NotificationController(
        NotificationResource notificationResource,
        AuthValidator authValidator
    ) {
        this.notificationResource = notificationResource;
        this.authValidator = authValidator;
    }

    @PUT
    @Path("/sendNotification")
    @Consumes("application/json")
    public Response sendNotification(@Context HttpServletRequest request, NotificationModel newNotification) {
        // The diagram check reads its URL from the body itself, so a null body makes
        // getUrlBpmnDiagram throw once authentication has passed. The send runs only if the whole
        // chain returns.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkDiagramPermissionByUrlQueryParams(newNotification.getUrlBpmnDiagram(),
                        Permission.EDIT);
        return notificationResource.sendNotification(newNotification, appType);
    }
}
