// Stand-in for Atlassian's mail API (not Atlassian code): the site's mail server.
package com.atlassian.mail.server;

public class MailServerManager {

    private final SMTPMailServer defaultServer = new SMTPMailServer();

    public SMTPMailServer getDefaultSMTPMailServer() {
        return defaultServer;
    }
}
