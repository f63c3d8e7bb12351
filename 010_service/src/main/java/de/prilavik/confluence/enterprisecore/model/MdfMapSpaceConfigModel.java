package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How a space maps a BPMN element type to a Managed Data Fields field definition: each mapped attribute of the element
 * with the field's attribute it fills.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MdfMapSpaceConfigModel {

    private String bpmnElementType;
    private String fieldDefId;
    private GenericKeyValueModel<BpmnElementAttributeEnum>[] attributeMapping;
}
