/*
 * Confluence action that, on each run, hands its work to an UpgradeTaskActionService built from
 * the injected collaborators, a fixed key string and the current request. The setters are the only
 * way those collaborators get in, and execute reads them only when it runs, so they must be set
 * before execute is called.
 */
package de.prilavik.confluence.dmnpluginenterprise.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import de.prilavik.confluence.enterprisecore.action.UpgradeTaskActionService;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.service.UpgradeService;

public class UpgradeTaskAction extends ConfluenceActionSupport {

  private UpgradeTaskActionService upgradeTaskActionService;
  /**
   * Passed unchanged to the helper on every execute; changing it changes the key the helper is
   * given.
   */
  private static final String KEY = "de.prilavik.confluence.dmn-plugin-enterprise.upgrade.upgrade-task-id";
  private LongRunningTaskManager longRunningTaskManager;
  private TransactionTemplate transactionTemplate;
  private UpgradeService upgradeService;
  private IPluginService pluginService;
  private PluginSettingsFactory pluginSettingsFactory;

  /**
   * Builds a new helper on each call from the current field values, so a collaborator still unset
   * is passed as null; the helper's result string becomes this action's result.
   */
  public String execute() throws Exception {
    //build the action helper
    this.upgradeTaskActionService = new UpgradeTaskActionService(longRunningTaskManager,
        transactionTemplate, upgradeService, pluginService, pluginSettingsFactory, KEY, getCurrentRequest());
    return this.upgradeTaskActionService.execute();
  }

  // Getters & Setters

  public UpgradeTaskActionService getUpgradeTaskActionService() {
    return upgradeTaskActionService;
  }

  /**
   * Any helper set here is replaced by the next execute, which always builds its own.
   */
  public void setUpgradeTaskActionService(UpgradeTaskActionService upgradeTaskActionService) {
    this.upgradeTaskActionService = upgradeTaskActionService;
  }

  public LongRunningTaskManager getLongRunningTaskManager() {
    return longRunningTaskManager;
  }

  /**
   * This and the other collaborator setters only store the value; nothing uses it until execute.
   */
  public void setLongRunningTaskManager(
      LongRunningTaskManager longRunningTaskManager) {
    this.longRunningTaskManager = longRunningTaskManager;
  }

  public TransactionTemplate getTransactionTemplate() {
    return transactionTemplate;
  }

  public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
    this.transactionTemplate = transactionTemplate;
  }

  public UpgradeService getUpgradeService() {
    return upgradeService;
  }

  public void setUpgradeService(UpgradeService upgradeService) {
    this.upgradeService = upgradeService;
  }

  public IPluginService getPluginService() {
    return pluginService;
  }

  public void setPluginService(IPluginService pluginService) {
    this.pluginService = pluginService;
  }

  public PluginSettingsFactory getPluginSettingsFactory() {
    return pluginSettingsFactory;
  }

  public void setPluginSettingsFactory(PluginSettingsFactory pluginSettingsFactory) {
    this.pluginSettingsFactory = pluginSettingsFactory;
  }
}
