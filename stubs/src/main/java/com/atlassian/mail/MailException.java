// Stand-in for Atlassian's mail API (not Atlassian code): a mail could not be sent.
package com.atlassian.mail;

public class MailException extends Exception {
}
