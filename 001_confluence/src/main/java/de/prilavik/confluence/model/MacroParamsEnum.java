/*
 * Holds the parameter keys used on the field macros. asString returns the key text, which differs
 * from the constant name: DEFINITION_ID gives vcfcpDefinitionId.
 */
package de.prilavik.confluence.model;

public enum MacroParamsEnum {
    FALLBACK_VALUE("fallbackValue"),
    DEFINITION_ID("vcfcpDefinitionId"),
    INSTANCE_ID("vcfcpInstanceId"),
    DEFINITION_NAME("vcfcpDefinitionName");

    private final String macroParameterKey;

    MacroParamsEnum(String macroParameterKey) {
        this.macroParameterKey = macroParameterKey;
    }

    public String asString() {
        return macroParameterKey;
    }
}
