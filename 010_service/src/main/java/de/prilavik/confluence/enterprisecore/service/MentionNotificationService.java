package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.mail.Email;
import com.atlassian.mail.server.MailServerManager;

import de.prilavik.confluence.enterprisecore.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Mails the users mentioned in a diagram.
 */
@Component
public class MentionNotificationService {

    private final UserAccessor userAccessor;
    private final MailServerManager mailServerManager;

    public MentionNotificationService(UserAccessor userAccessor, MailServerManager mailServerManager) {
        this.userAccessor = userAccessor;
        this.mailServerManager = mailServerManager;
    }

    /**
     * @return the names of the mentioned users who were mailed; unknown users and users without a mail address are skipped
     */
    public List<String> sendMentionNotification(NotificationModel notification, String appType) {
        ConfluenceUser author = AuthenticatedUserThreadLocal.get();
        List<String> notified = new ArrayList<>();
        for (String userName : notification.getMentionedUsers() == null ? List.<String>of() : notification.getMentionedUsers()) {
            ConfluenceUser user = userAccessor.getUserByName(userName);
            if (user == null || user.getEmail() == null) {
                continue;
            }
            mailServerManager.getDefaultSMTPMailServer().send(new Email(user.getEmail())
                    .setSubject(author.getFullName() + " mentioned you in a " + appType + " diagram")
                    .setBody((notification.getMessage() == null ? "" : notification.getMessage() + "\n\n")
                            + notification.getUrlBpmnDiagram()));
            notified.add(userName);
        }
        return notified;
    }
}
