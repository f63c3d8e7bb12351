/*
 * Prepares the diagram preview's values from a request. It reuses EditorActionService.viewablePage
 * for the page lookup and view check, but unlike the editor it reports no error: without a page,
 * execute returns early and every field keeps its empty initial value. The attachment version
 * comes from the "version" parameter when it is given. Otherwise it comes from the diagram name
 * that the configuration service stores for the page and vbcpEntId, used to find the page
 * attachment named after the diagram plus the macro's file ending.
 */
package de.prilavik.confluence.enterprisecore.action;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.LicenseService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Prepares the diagram preview from the request (pageId, vbcpEntId, version): the attachment version shown is the one
 * asked for, else the latest version of the diagram's file; without a page the user may view, all stays empty.
 */
@Getter
public class PreviewActionService {

    private final SettingServiceImpl settingService;
    private final PageManager pageManager;
    private final PermissionManager permissionManager;
    private final LicenseService licenseService;
    private final ConfigurationService configurationService;
    private final AttachmentManager attachmentManager;
    private final IPluginService pluginService;

    private String pageId = "";
    private String vbcpEntId = "";
    private boolean canEdit;
    private String licenseType = "";
    /**
     * "" means no version is known. It also stays "" when no diagram name or attachment is found.
     */
    private String shownAttachmentVersion = "";

    public PreviewActionService(SettingServiceImpl settingService, PageManager pageManager,
                                PermissionManager permissionManager, LicenseService licenseService,
                                ConfigurationService configurationService, AttachmentManager attachmentManager,
                                IPluginService pluginService) {
        this.settingService = settingService;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.licenseService = licenseService;
        this.configurationService = configurationService;
        this.attachmentManager = attachmentManager;
        this.pluginService = pluginService;
    }

    public void execute(HttpServletRequest request) {
        // The same digit and view-permission check that the editor uses, with the current thread's
        // user.
        AbstractPage page = EditorActionService.viewablePage(request, pageManager, permissionManager);
        if (page == null) {
            return;
        }
        pageId = page.getIdAsString();
        vbcpEntId = StringUtils.defaultString(request.getParameter("vbcpEntId"));
        canEdit = settingService.canEdit(page.getId());
        licenseType = licenseService.getLicenseType();
        // A version given in the request is taken as is, without checking that it is a number or
        // that such a version exists.
        shownAttachmentVersion = StringUtils.defaultString(request.getParameter("version"));
        // The attachment is looked up only when the request asked for no version.
        if (shownAttachmentVersion.isEmpty()) {
            // The macro name supplies the file ending used to build the attachment's file name.
            MacroNameEnum macroName = pluginService.getMacroName();
            String name = configurationService.getDiagramNameAsString(page.getId(), vbcpEntId, macroName);
            // A null name means the configuration holds no diagram for this vbcpEntId. The
            // attachment's file name is the diagram name followed immediately by the macro's file
            // ending.
            Attachment attachment = name == null ? null
                    : attachmentManager.getAttachment(page, name + macroName.getFileEnding());
            // The attachment's numeric version becomes text, for example 3 becomes "3".
            shownAttachmentVersion = attachment == null ? "" : String.valueOf(attachment.getVersion());
        }
    }
}
