/*
 * Maps two macro kinds to the macro name strings they are known by.
 */
package de.prilavik.confluence.model;

public enum MacroNamesEnum {
    FIELD_INSTANCE_MACRO("managed-data-field-macro"),
    FIELD_QUERY_MACRO("managed-data-field-query-macro");

    private final String macroName;

    MacroNamesEnum(String macroName) {
        this.macroName = macroName;
    }

    public String getMacroName() {
        return macroName;
    }

    /**
     * Compares against the stored name; a null argument gives false, as String.equals does.
     */
    public boolean equalsString(String passedValue) {
        return macroName.equals(passedValue);
    }
}
