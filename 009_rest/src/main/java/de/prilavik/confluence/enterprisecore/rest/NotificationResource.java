package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.model.NotificationModel;
import de.prilavik.confluence.enterprisecore.service.MentionNotificationService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Sends the notifications of a mention in a diagram.
 */
public class NotificationResource {

    private final MentionNotificationService mentionNotificationService;

    public NotificationResource(MentionNotificationService mentionNotificationService) {
        this.mentionNotificationService = mentionNotificationService;
    }

    /**
     * @return the names of the users who were notified
     */
    public Response sendNotification(NotificationModel notification, String appType) {
        return Response.ok(mentionNotificationService.sendMentionNotification(notification, appType),
                MediaType.APPLICATION_JSON).build();
    }
}
