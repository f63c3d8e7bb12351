package de.prilavik.confluence.enterprisecore.rest;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.service.UpgradeService;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Map;

/**
 * Upgrades the free app's macros on the site to the enterprise macro.
 */
public class UpgradeResource {

    private final UpgradeService upgradeService;
    private final IPluginService pluginService;

    public UpgradeResource(UpgradeService upgradeService, IPluginService pluginService) {
        this.upgradeService = upgradeService;
        this.pluginService = pluginService;
    }

    /**
     * @return how many macros were upgraded
     */
    public Response upgrade() {
        int upgraded = upgradeService.upgradeMacros(pluginService.getMacroName(), percentage -> { });
        return Response.ok(Map.of("upgradedMacros", upgraded), MediaType.APPLICATION_JSON).build();
    }
}
