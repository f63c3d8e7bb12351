// Stand-in for Confluence's API (not Atlassian code): the save options and their builder.
package com.atlassian.confluence.core;

public class DefaultSaveContext implements SaveContext {

    public static final SaveContext SUPPRESS_NOTIFICATIONS = new Builder().suppressNotifications(true).build();

    private final boolean suppressNotifications;
    private final boolean suppressEvents;
    private final boolean updateLastModifier;

    private DefaultSaveContext(Builder builder) {
        this.suppressNotifications = builder.suppressNotifications;
        this.suppressEvents = builder.suppressEvents;
        this.updateLastModifier = builder.updateLastModifier;
    }

    @Override
    public boolean isSuppressNotifications() {
        return suppressNotifications;
    }

    @Override
    public boolean isSuppressEvents() {
        return suppressEvents;
    }

    @Override
    public boolean isUpdateLastModifier() {
        return updateLastModifier;
    }

    public static class Builder {
        private boolean suppressNotifications;
        private boolean suppressEvents;
        private boolean updateLastModifier = true;

        public Builder suppressNotifications(boolean value) {
            this.suppressNotifications = value;
            return this;
        }

        public Builder suppressEvents(boolean value) {
            this.suppressEvents = value;
            return this;
        }

        public Builder updateLastModifier(boolean value) {
            this.updateLastModifier = value;
            return this;
        }

        public DefaultSaveContext build() {
            return new DefaultSaveContext(this);
        }
    }
}
