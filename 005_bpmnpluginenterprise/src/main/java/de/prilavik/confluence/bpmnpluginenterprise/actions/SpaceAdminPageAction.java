/*
 * Prepares the data for a space administration page. It checks that a request and a space are
 * present and derives a CSP nonce from the request. It then runs a per-space
 * SpaceAdminPageActionService and copies that service's configuration maps into fields that Lombok
 * exposes through getters. execute() returns either "error" or whatever outcome string the service
 * returns.
 */
package de.prilavik.confluence.bpmnpluginenterprise.actions;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;

import de.prilavik.confluence.enterprisecore.action.SpaceAdminPageActionService;
import de.prilavik.confluence.enterprisecore.model.Nonce;
import de.prilavik.confluence.enterprisecore.service.SpaceConfigurationService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import lombok.Getter;

public class SpaceAdminPageAction extends SpaceAdminAction {

    private static final String webResourceKey = "de.prilavik.confluence.bpmn-plugin-enterprise.space-admin-page";
    private static final String pluginShorthand = "BPMN";
    private static final String pluginKey = "de.prilavik.confluence.bpmn-plugin-enterprise";

    /**
     * Injected through the constructor and handed to a new SpaceAdminPageActionService on every
     * execute() call.
     */
    @Getter
    private final SpaceConfigurationService spaceConfigurationService;

    /**
     * Set from the active request near the start of execute(); it stays unset when there is no
     * request.
     */
    @Getter
    private String cspNonce;
    /**
     * This map and the four below are assigned only after the service has run, so an early "error"
     * return leaves all of them unset.
     */
    @Getter
    private Map<String, String> validationValues;
    @Getter
    private Map<String, String> bpmnElementsOptions;
    @Getter
    private Map<String, String[]> bpmnElementsOptionsGroups;
    @Getter
    private Map<String, String> bpmnElementsToIcons;
    @Getter
    private Map<String, Boolean> camundaPanelVersionValues;

    public SpaceAdminPageAction(SpaceConfigurationService spaceConfigurationService) {
        this.spaceConfigurationService = spaceConfigurationService;
    }

    @SuppressWarnings("unused")
    @Override
    public String execute() {
        HttpServletRequest request = getActiveRequest();
        // Without an active request there is nothing to build the nonce from, so the action ends
        // as "error" before the space is looked up.
        if (request == null) {
            return "error";
        } else {
            cspNonce = new Nonce(request).getValue();
        }

        final Space space = getSpace();
        if (space == null) {
            return "error";
        }

        // A fresh service is built on each call and keyed by the space key. Its maps are read only
        // after its execute(), so they reflect that run.
        SpaceAdminPageActionService spaceAdminPageActionService = new SpaceAdminPageActionService(spaceConfigurationService, space.getKey());
        String action = spaceAdminPageActionService.execute();

        this.validationValues = spaceAdminPageActionService.getValidationValues();
        this.bpmnElementsOptions = spaceAdminPageActionService.getBpmnElementsConfigChecked();
        this.bpmnElementsOptionsGroups = spaceAdminPageActionService.getBpmnElementsConfigGroups();
        this.bpmnElementsToIcons = spaceAdminPageActionService.getBpmnElementsToIcons();
        this.camundaPanelVersionValues = spaceAdminPageActionService.getCamundaPanelVersionValues();

        return action;
    }

    /**
     * The plugin-wide constants are reached statically, while the web-resource key is read through
     * an instance getter.
     */
    public static String getPluginShorthand() {
        return pluginShorthand;
    }

    public static String getPluginKey() {
        return pluginKey;
    }

    public String getWebResourceKey() {
        return webResourceKey;
    }

}
