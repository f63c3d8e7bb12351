package de.prilavik.confluence.enterprisecore.action;

import de.prilavik.confluence.enterprisecore.service.BpmnElementsGlobalConfigService;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * The BPMN element groups of an admin page: each group "checked" or "", the groups' element types and their icons.
 */
@Getter
abstract class BpmnElementsActionService {

    private final Map<String, String> bpmnElementsConfigChecked = new LinkedHashMap<>();
    private final Map<String, String[]> bpmnElementsConfigGroups = new LinkedHashMap<>();
    private final Map<String, String> bpmnElementsToIcons = new LinkedHashMap<>();

    /**
     * Reads the groups' values from the config, group to whether it is enabled.
     */
    void readBpmnElements(Map<String, Boolean> config) {
        config.forEach((group, enabled) -> bpmnElementsConfigChecked.put(group, checked(String.valueOf(enabled))));
        bpmnElementsConfigGroups.putAll(BpmnElementsGlobalConfigService.GROUPS);
        BpmnElementsGlobalConfigService.GROUPS.values().forEach(types -> {
            for (String type : types) {
                bpmnElementsToIcons.put(type, BpmnElementsGlobalConfigService.iconOf(type));
            }
        });
    }

    static String checked(String value) {
        return Boolean.parseBoolean(value) ? "checked" : "";
    }
}
