// Stand-in for Confluence's API (not Atlassian code): starts long-running tasks on their own threads and finds them by id.
package com.atlassian.confluence.util.longrunning;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LongRunningTaskManager {

    private final Map<LongRunningTaskId, LongRunningTask> tasks = new ConcurrentHashMap<>();

    /** Runs the task on a new thread as the user. */
    public LongRunningTaskId startLongRunningTask(ConfluenceUser user, LongRunningTask task) {
        LongRunningTaskId id = LongRunningTaskId.newId();
        tasks.put(id, task);
        Thread thread = new Thread(() -> {
            AuthenticatedUserThreadLocal.set(user);
            task.run();
        }, "long-running-task-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    /** The task of that id, or null. */
    public LongRunningTask getLongRunningTask(ConfluenceUser user, LongRunningTaskId id) {
        return tasks.get(id);
    }
}
