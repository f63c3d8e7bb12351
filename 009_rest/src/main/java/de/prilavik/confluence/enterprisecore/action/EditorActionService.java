/*
 * Fills the full-page editor's view values from one HTTP request and exposes them through the
 * getters. execute calls viewablePage first and fills the fields only when it returns a page. On
 * "error", every field keeps its initial value: empty strings, false for canEdit and "{}" for
 * userSettings. viewablePage parses pageId, loads the page and checks the current user's view
 * permission. PreviewActionService reuses the same check. The user's editor settings are gathered
 * into one JSON object string.
 */
package de.prilavik.confluence.enterprisecore.action;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.google.gson.Gson;

import de.prilavik.confluence.enterprisecore.model.UserPropertyEnum;
import de.prilavik.confluence.enterprisecore.service.LicenseService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the full-page diagram editor from the request (pageId, vbcpEntId, appMode, fromMode, diagramVersion): the
 * page must exist and the user may view it, else the result is "error".
 */
@Getter
public class EditorActionService {

    private static final Logger log = LoggerFactory.getLogger(EditorActionService.class);
    /**
     * EnumSet iterates in the enum's declaration order, so the keys of the userSettings JSON
     * follow that order, not the order written here.
     */
    private static final EnumSet<UserPropertyEnum> USER_SETTINGS = EnumSet.of(UserPropertyEnum.SHOW_WELCOME_SCREEN,
            UserPropertyEnum.UX_INFO_SCREEN, UserPropertyEnum.LAST_NEWS_SEEN_DATE, UserPropertyEnum.IS_MINIMAP_OPEN,
            UserPropertyEnum.IS_ATTRIBUTE_PANEL_OPEN);

    private final SettingServiceImpl settingService;
    private final PageManager pageManager;
    private final PermissionManager permissionManager;
    private final LicenseService licenseService;
    private final UserPropertiesService userPropertiesService;

    /**
     * These fields start as empty values so that, before execute or after it returns "error", the
     * getters give empty values instead of null.
     */
    private String appMode = "";
    private String spaceKey = "";
    private String fromMode = "";
    private String pageId = "";
    private String vbcpEntId = "";
    private String diagramVersion = "";
    private boolean canEdit;
    private String licenseType = "";
    private String userSettings = "{}";

    public EditorActionService(SettingServiceImpl settingService, PageManager pageManager,
                               PermissionManager permissionManager, LicenseService licenseService,
                               UserPropertiesService userPropertiesService) {
        this.settingService = settingService;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.licenseService = licenseService;
        this.userPropertiesService = userPropertiesService;
    }

    /**
     * @return "success", or "error" when the request names no page the user may view
     */
    public String execute(HttpServletRequest request, String editRequest) {
        AbstractPage page = viewablePage(request, pageManager, permissionManager);
        if (page == null) {
            // The raw pageId parameter is logged as sent, so it may be null or not a number.
            log.info("{}: no page {} the user may view", editRequest, request.getParameter("pageId"));
            return "error";
        }
        pageId = page.getIdAsString();
        spaceKey = page.getSpaceKey();
        // defaultString turns a parameter that is absent from the request into "".
        vbcpEntId = StringUtils.defaultString(request.getParameter("vbcpEntId"));
        appMode = StringUtils.defaultString(request.getParameter("appMode"));
        fromMode = StringUtils.defaultString(request.getParameter("fromMode"));
        diagramVersion = StringUtils.defaultString(request.getParameter("diagramVersion"));
        // Editing rights come from the settings service by page id and are separate from the view
        // check made above.
        canEdit = settingService.canEdit(page.getId());
        licenseType = licenseService.getLicenseType();
        Map<String, String> settings = new LinkedHashMap<>();
        // Each setting is stored under its enum constant's name, for example the key
        // "SHOW_WELCOME_SCREEN" maps to the value userPropertiesService returns for it.
        USER_SETTINGS.forEach(key -> settings.put(key.name(), userPropertiesService.getProperty(key)));
        // The template receives the settings as a JSON string, not as a map.
        userSettings = new Gson().toJson(settings);
        return "success";
    }

    /**
     * @return the page the request's pageId names, or null if there is none the current user may view
     */
    static AbstractPage viewablePage(HttpServletRequest request, PageManager pageManager,
                                     PermissionManager permissionManager) {
        // The id must be one or more ASCII digits. An empty value, a sign or a space gives no
        // page. A digit string beyond the range of long makes parseLong throw
        // NumberFormatException.
        String pageId = request.getParameter("pageId");
        AbstractPage page = pageId != null && pageId.matches("\\d+") ? pageManager.getAbstractPage(Long.parseLong(pageId)) : null;
        // This line is also reached with a null page, when the id is missing, malformed or
        // unknown. The page is returned only when hasPermission answers true for the thread's
        // current Confluence user.
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page) ? page : null;
    }
}
