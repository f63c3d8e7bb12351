/*
 * Exposes the restricted flag of SettingServiceImpl for reading and writing, and the current
 * user's edit right on a page, all serialized through SerializationService.
 */
package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.model.SettingsModel;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.SettingServiceImpl;

import jakarta.ws.rs.core.Response;

/**
 * Reads and stores the app's settings and tells whether the current user may edit a page's diagrams.
 */
public class SettingsResource {

    private final SettingServiceImpl settingService;
    private final SerializationService serializationService;

    public SettingsResource(SettingServiceImpl settingService, SerializationService serializationService) {
        this.settingService = settingService;
        this.serializationService = serializationService;
    }

    public Response isRestricted() {
        return serializationService.serialize(new SettingsModel(settingService.isRestricted()));
    }

    public Response update(SettingsModel settings) {
        settingService.setRestricted(settings.isRestricted());
        // Answers the value read back after storing it, not the value from the request.
        return isRestricted();
    }

    public Response canEdit(String pageId) {
        // Only a non-empty string of ASCII digits is accepted; null, the empty string, signs and
        // spaces answer 400.
        if (pageId == null || !pageId.matches("\\d+")) {
            return serializationService.serialize("Invalid page id.", Response.Status.BAD_REQUEST);
        }
        return serializationService.serialize(settingService.canEdit(Long.parseLong(pageId)));
    }
}
