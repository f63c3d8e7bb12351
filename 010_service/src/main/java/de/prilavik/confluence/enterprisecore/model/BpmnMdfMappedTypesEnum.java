package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;

/**
 * The BPMN element types that may be mapped to Managed Data Fields: the tasks.
 */
@AllArgsConstructor
public enum BpmnMdfMappedTypesEnum {
    TASK("bpmn:Task"),
    USER_TASK("bpmn:UserTask"),
    SERVICE_TASK("bpmn:ServiceTask"),
    SCRIPT_TASK("bpmn:ScriptTask"),
    BUSINESS_RULE_TASK("bpmn:BusinessRuleTask"),
    SEND_TASK("bpmn:SendTask"),
    RECEIVE_TASK("bpmn:ReceiveTask"),
    MANUAL_TASK("bpmn:ManualTask");

    private final String bpmnElementKey;

    public String bpmnElementKey() {
        return bpmnElementKey;
    }
}
