/*
 * Sends a notification: PUT /notifications/sendNotification binds the JSON body to
 * NotificationModel and passes it, with a fixed app type, to a NotificationResource wrapping the
 * mention notification service. Unlike the sibling providers, it does not extend AbstractResource
 * and sets up no request context.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import de.prilavik.confluence.enterprisecore.model.NotificationModel;
import de.prilavik.confluence.enterprisecore.rest.NotificationResource;
import de.prilavik.confluence.enterprisecore.service.MentionNotificationService;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST Provider for the plugin to send notifications
 */
@Path("/notifications")
public class NotificationProvider {

    private final NotificationResource notificationResource;
    /**
     * Fixed tag sent with every notification; it is the only argument not taken from the request.
     */
    private final String appType = "DMN";

    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    public NotificationProvider(
            MentionNotificationService mentionNotificationService) {
        this.notificationResource = new NotificationResource(
                mentionNotificationService);
    }

    @PUT
    @Path("/sendNotification")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response sendNotification(NotificationModel newNotification) {
        // The whole model and the fixed app type go to the resource, whose Response is returned
        // unchanged.
        return notificationResource.sendNotification(newNotification, appType);
    }
}
