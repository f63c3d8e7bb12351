/*
 * Lists license states; toString returns the description string, which for every constant equals
 * its name.
 */
package de.prilavik.confluence.model;

public enum LicenseTypeEnum {
    VALID("VALID"),
    MAINTENANCE_EXPIRED("MAINTENANCE_EXPIRED"),
    EVAL("EVAL"),
    INVALID("INVALID");

    private final String description;

    LicenseTypeEnum(String description){
    this.description = description;
    }

    public String toString() {
        return description;
    }
}
