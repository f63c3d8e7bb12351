// Stand-in for Confluence's API (not Atlassian code): a storage body that cannot be read or written.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {

    public XhtmlException(String message) {
        super(message);
    }
}
