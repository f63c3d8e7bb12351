/*
 * Mails each user named in a mention and returns the names of those actually mailed. The mail
 * server and the author are looked up once per call. Each name is then resolved to a user and
 * mailed separately, so one failed send does not stop the rest.
 */
package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.mail.Email;
import com.atlassian.mail.MailException;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;

import de.prilavik.confluence.enterprisecore.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Mails the users mentioned in a diagram.
 */
@Component
public class MentionNotificationService {

    private static final Logger log = LoggerFactory.getLogger(MentionNotificationService.class);

    private final UserAccessor userAccessor;
    private final MailServerManager mailServerManager;

    public MentionNotificationService(UserAccessor userAccessor, MailServerManager mailServerManager) {
        this.userAccessor = userAccessor;
        this.mailServerManager = mailServerManager;
    }

    /**
     * @return the names of the mentioned users who were mailed; unknown users and users without a mail address are skipped,
     * and no one is mailed when the site has no mail server
     */
    public List<String> sendMentionNotification(NotificationModel notification, String appType) {
        // The author's full name goes into every mail's subject.
        ConfluenceUser author = AuthenticatedUserThreadLocal.get();
        // Fetched once before the loop; if the site has none, every user is skipped and the result
        // is empty.
        SMTPMailServer mailServer = mailServerManager.getDefaultSMTPMailServer();
        List<String> notified = new ArrayList<>();
        // A null list of mentioned users is treated like an empty one.
        for (String userName : notification.getMentionedUsers() == null ? List.<String>of() : notification.getMentionedUsers()) {
            ConfluenceUser user = userAccessor.getUserByName(userName);
            if (user == null || user.getEmail() == null || mailServer == null) {
                continue;
            }
            try {
                // The body is the message, a blank line, then the diagram URL; without a message
                // it is the URL alone.
                mailServer.send(new Email(user.getEmail())
                        .setSubject(author.getFullName() + " mentioned you in a " + appType + " diagram")
                        .setBody((notification.getMessage() == null ? "" : notification.getMessage() + "\n\n")
                                + notification.getUrlBpmnDiagram()));
            } catch (MailException e) {
                // A failed send is logged and that user is left out of the result, while the loop
                // goes on with the next name.
                log.warn("Cannot mail {} about a mention", userName, e);
                continue;
            }
            notified.add(userName);
        }
        return notified;
    }
}
