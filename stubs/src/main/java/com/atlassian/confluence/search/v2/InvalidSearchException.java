// Stand-in for Confluence's API (not Atlassian code): a search the SearchManager cannot run.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {

    public InvalidSearchException(String message) {
        super(message);
    }
}
