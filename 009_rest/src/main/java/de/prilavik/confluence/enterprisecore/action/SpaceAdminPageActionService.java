package de.prilavik.confluence.enterprisecore.action;

import de.prilavik.confluence.enterprisecore.service.SpaceConfigurationService;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Prepares the values of a space's admin page of the BPMN app from the space's configuration.
 */
@Getter
@RequiredArgsConstructor
public class SpaceAdminPageActionService extends BpmnElementsActionService {

    private final SpaceConfigurationService spaceConfigurationService;
    private final String spaceKey;

    private Map<String, String> validationValues;
    private final Map<String, Boolean> camundaPanelVersionValues = new LinkedHashMap<>();

    /**
     * Reads the linter config, the BPMN element groups and, for each Camunda panel version, whether it is the space's.
     *
     * @return "success"
     */
    public String execute() {
        validationValues = spaceConfigurationService.getLinterConfig(spaceKey);
        readBpmnElements(spaceConfigurationService.getBpmnElementsConfig(spaceKey));
        String version = spaceConfigurationService.getCamundaPanelVersionConfig(spaceKey);
        SpaceConfigurationService.CAMUNDA_PANEL_VERSIONS.forEach(known ->
                camundaPanelVersionValues.put(known, known.equals(version)));
        return "success";
    }
}
