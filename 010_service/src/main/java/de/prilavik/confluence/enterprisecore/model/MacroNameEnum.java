package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The diagram macros of the enterprise apps, with the macro parameter that holds a diagram's name.
 */
@Getter
@AllArgsConstructor
public enum MacroNameEnum {

    BPMN("vbcp-macro-enterprise", "bpmnDiagramName"),
    DMN("vdcp-macro-enterprise", "dmnTableName");

    private final String macroName;
    private final String nameParameter;
}
