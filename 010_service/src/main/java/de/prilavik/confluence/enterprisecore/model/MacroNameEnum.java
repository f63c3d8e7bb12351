package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The diagram macros of the enterprise apps: the macro name, the free app's macro it replaces, the parameter that holds
 * a diagram's name, the file ending of its attachment and the app's REST path.
 */
@Getter
@AllArgsConstructor
public enum MacroNameEnum {

    BPMN("vbcp-macro-enterprise", "vbcp-macro", "bpmnDiagramName", ".bpmn", "bpmn-plugin-enterprise"),
    DMN("vdcp-macro-enterprise", "vdcp-macro", "dmnTableName", ".dmn", "dmn-plugin-enterprise");

    private final String macroName;
    private final String freeMacroName;
    private final String nameParameter;
    private final String fileEnding;
    private final String restPath;

    /**
     * @return the macro of this name, or null if there is none
     */
    public static MacroNameEnum fromMacroName(String macroName) {
        for (MacroNameEnum macro : values()) {
            if (macro.macroName.equals(macroName)) {
                return macro;
            }
        }
        return null;
    }
}
