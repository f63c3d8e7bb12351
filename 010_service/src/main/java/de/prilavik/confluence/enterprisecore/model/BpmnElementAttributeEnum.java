package de.prilavik.confluence.enterprisecore.model;

/**
 * The attributes of a BPMN element that can be mapped to an attribute of a Managed Data Fields field.
 */
public enum BpmnElementAttributeEnum {
    NAME,
    ID,
    DOCUMENTATION
}
