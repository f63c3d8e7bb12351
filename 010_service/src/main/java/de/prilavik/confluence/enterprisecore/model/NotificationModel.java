package de.prilavik.confluence.enterprisecore.model;

import java.util.List;

import lombok.Data;

/**
 * A mention of users in a diagram: the diagram's URL, the names of the mentioned users and the message.
 */
@Data
public class NotificationModel {

    private String urlBpmnDiagram;
    private List<String> mentionedUsers;
    private String message;
}
