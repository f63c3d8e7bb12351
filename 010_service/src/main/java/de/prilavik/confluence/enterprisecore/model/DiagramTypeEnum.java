package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The kinds of diagrams, each with its macro.
 */
@Getter
@AllArgsConstructor
public enum DiagramTypeEnum {

    BPMN(MacroNameEnum.BPMN),
    DMN(MacroNameEnum.DMN);

    private final MacroNameEnum macroName;

    /**
     * @return the diagram types of the enterprise apps
     */
    public static DiagramTypeEnum[] getEnterprise() {
        return values();
    }
}
