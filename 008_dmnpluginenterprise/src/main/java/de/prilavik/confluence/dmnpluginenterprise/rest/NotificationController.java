/*
 * Sends a notification for a diagram through PUT /notifications/sendNotification. The JSON body is
 * bound to a NotificationModel, and authentication and EDIT permission are checked against the
 * diagram URL carried in that model. Only then is the notification passed to NotificationResource,
 * tagged with this controller's fixed app type.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;

import de.prilavik.confluence.enterprisecore.model.NotificationModel;
import de.prilavik.confluence.enterprisecore.rest.NotificationResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/notifications")
public class NotificationController {
    private final NotificationResource notificationResource;
    private final AuthValidator authValidator;

    /**
     * A fixed app type sent with every notification from this controller. The shared resource
     * receives it as the second argument.
     */
    private static final String appType = "DMN";

    @Inject
    public NotificationController(final NotificationResource notificationResource,
                                  final AuthValidator authValidator) {
        this.notificationResource = notificationResource;
        this.authValidator = authValidator;
    }

    @PUT
    @Path("/sendNotification")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response sendNotification(@Context final HttpServletRequest request,
                                     final NotificationModel newNotification) {
        // The checks run in order: authentication first, then EDIT permission on the diagram named
        // by the query parameters of the model's URL. The model is dereferenced here, so the body
        // must be present.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkDiagramPermissionByUrlQueryParams(newNotification.getUrlBpmnDiagram(),
                        Permission.EDIT);
        return notificationResource.sendNotification(newNotification, appType);
    }
}
