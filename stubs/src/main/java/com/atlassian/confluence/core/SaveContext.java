// Stand-in for Confluence's API (not Atlassian code): how a save is made (notifications, events).
package com.atlassian.confluence.core;

public interface SaveContext {
    boolean isSuppressNotifications();

    boolean isSuppressEvents();

    boolean isUpdateLastModifier();
}
