// Stand-in for Confluence's API (not Atlassian code): a macro that could not be rendered.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

    public MacroExecutionException(String message) {
        super(message);
    }
}
