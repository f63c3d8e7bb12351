package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.springframework.stereotype.Component;

/**
 * The app's settings, kept in its global plugin settings: while editing is restricted, diagrams may be edited only in
 * whitelisted spaces.
 */
@Component
public class SettingServiceImpl {

    private final PluginSettings settings;
    private final String restrictedKey;
    private final PermissionManager permissionManager;
    private final PageManager pageManager;
    private final EnabledSpaceService enabledSpaceService;

    public SettingServiceImpl(PluginSettingsFactory pluginSettingsFactory, String pluginKey,
                              PermissionManager permissionManager, PageManager pageManager,
                              EnabledSpaceService enabledSpaceService) {
        this.settings = pluginSettingsFactory.createGlobalSettings();
        this.restrictedKey = pluginKey + ".restricted";
        this.permissionManager = permissionManager;
        this.pageManager = pageManager;
        this.enabledSpaceService = enabledSpaceService;
    }

    public boolean isRestricted() {
        return Boolean.parseBoolean((String) settings.get(restrictedKey));
    }

    public void setRestricted(boolean restricted) {
        settings.put(restrictedKey, String.valueOf(restricted));
    }

    /**
     * @return whether the current user may edit the page's diagrams: the user's edit permission on the page and, while
     * editing is restricted, the page's space on the whitelist
     */
    public boolean canEdit(long pageId) {
        AbstractPage page = pageManager.getAbstractPage(pageId);
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, page)
                && (!isRestricted() || enabledSpaceService.get(page.getSpaceKey()) != null);
    }
}
