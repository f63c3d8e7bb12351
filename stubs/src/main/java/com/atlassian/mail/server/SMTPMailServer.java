// Stand-in for Atlassian's mail API (not Atlassian code): a mail server that keeps and logs each mail sent instead of delivering it.
package com.atlassian.mail.server;

import com.atlassian.mail.Email;
import com.atlassian.mail.MailException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMTPMailServer {

    private static final Logger log = LoggerFactory.getLogger(SMTPMailServer.class);

    private final List<Email> sent = new CopyOnWriteArrayList<>();

    public void send(Email email) throws MailException {
        sent.add(email);
        log.info("Mail to {}: {}\n{}", email.getTo(), email.getSubject(), email.getBody());
    }

    /** The mails sent so far, oldest first. */
    public List<Email> getSentMails() {
        return List.copyOf(sent);
    }
}
