// Stand-in for Confluence's API (not Atlassian code): the id of a started long-running task.
package com.atlassian.confluence.util.longrunning;

import java.util.UUID;

public final class LongRunningTaskId {

    private final String id;

    private LongRunningTaskId(String id) {
        this.id = id;
    }

    static LongRunningTaskId newId() {
        return new LongRunningTaskId(UUID.randomUUID().toString());
    }

    public static LongRunningTaskId valueOf(String id) {
        return new LongRunningTaskId(id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongRunningTaskId && ((LongRunningTaskId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
