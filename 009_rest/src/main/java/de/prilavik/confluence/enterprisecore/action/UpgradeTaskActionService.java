/*
 * Keeps one macro-upgrade task per settings key. Its id is stored in global plugin settings, so it
 * survives between requests and every caller using the same key sees the same task. execute reads
 * the id, looks the task up for the current user, and starts a new UpgradeTask only when none is
 * found, or when the found one is complete and the request carries "start". The task runs the
 * upgrade inside a transaction and publishes progress through volatile fields that the task
 * manager reads from other threads. After execute, the getters return the current task and its id.
 */
package de.prilavik.confluence.enterprisecore.action;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.longrunning.LongRunningTask;
import com.atlassian.confluence.util.longrunning.LongRunningTaskId;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.service.UpgradeService;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

/**
 * Runs the upgrade of the free app's macros as a long-running task whose id is kept under a plugin-settings key: the
 * first call starts it, later calls report its progress; once it is complete, a call with the parameter "start"
 * starts it again.
 */
@Getter
public class UpgradeTaskActionService {

    private final LongRunningTaskManager longRunningTaskManager;
    private final TransactionTemplate transactionTemplate;
    private final UpgradeService upgradeService;
    private final IPluginService pluginService;
    private final PluginSettings pluginSettings;
    private final String key;
    private final HttpServletRequest request;

    private String taskId;
    private LongRunningTask task;

    public UpgradeTaskActionService(LongRunningTaskManager longRunningTaskManager, TransactionTemplate transactionTemplate,
                                    UpgradeService upgradeService, IPluginService pluginService,
                                    PluginSettingsFactory pluginSettingsFactory, String key, HttpServletRequest request) {
        this.longRunningTaskManager = longRunningTaskManager;
        this.transactionTemplate = transactionTemplate;
        this.upgradeService = upgradeService;
        this.pluginService = pluginService;
        // Global settings are shared by the whole instance and not scoped to a space.
        this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
        this.key = key;
        this.request = request;
    }

    public String execute() {
        // The stored value is the id string that this class puts under the key below.
        taskId = (String) pluginSettings.get(key);
        // The lookup is made for the current user. An id that no longer resolves gives null, and a
        // new task is then started.
        task = taskId == null ? null
                : longRunningTaskManager.getLongRunningTask(AuthenticatedUserThreadLocal.get(), LongRunningTaskId.valueOf(taskId));
        // && binds tighter than ||. A task still running is never replaced. A finished task is
        // restarted only when "start" is present, and its value does not matter.
        if (task == null || task.isComplete() && request.getParameter("start") != null) {
            task = new UpgradeTask();
            taskId = longRunningTaskManager.startLongRunningTask(AuthenticatedUserThreadLocal.get(), task).toString();
            // The new id is stored so that later calls report this task's progress instead of
            // starting another.
            pluginSettings.put(key, taskId);
        }
        return "success";
    }

    /**
     * The upgrade, reporting the share of pages done and at the end the number of macros upgraded.
     */
    private class UpgradeTask implements LongRunningTask {

        /**
         * These fields are volatile because the task thread writes them while request threads read
         * them.
         */
        private volatile int percentage;
        private volatile String status = "Upgrading the macros";
        private volatile boolean complete;

        @Override
        public void run() {
            try {
                // The callback stores each progress value that upgradeMacros reports, so
                // percentage follows the run as it goes. The transaction template wraps the whole
                // upgrade.
                int upgraded = transactionTemplate.execute(() ->
                        upgradeService.upgradeMacros(pluginService.getMacroName(), done -> percentage = done));
                status = "Upgraded " + upgraded + " macros";
            } catch (RuntimeException e) {
                // Only runtime exceptions are caught. Their message becomes the status text shown
                // to the user.
                status = "The upgrade failed: " + e.getMessage();
            }
            // This runs after success and after failure alike, so a poller always sees 100 and
            // complete. complete is written last, so a thread that reads it as true also sees the
            // final status and percentage.
            percentage = 100;
            complete = true;
        }

        @Override
        public int getPercentageComplete() {
            return percentage;
        }

        @Override
        public String getCurrentStatus() {
            return status;
        }

        @Override
        public boolean isComplete() {
            return complete;
        }
    }
}
