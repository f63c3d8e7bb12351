/*
 * Lists the kinds of data attribute. Each constant holds its own name as a string, which Jackson
 * writes to JSON and toString returns.
 */
package de.prilavik.confluence.model;

import com.fasterxml.jackson.annotation.JsonValue;

public enum DataAttributeTypeEnum {
    STRING("STRING"),
    CHECKBOX("CHECKBOX"),
    RADIO("RADIO"),
    DROPDOWN("DROPDOWN"),
    DATE("DATE"),
    USER("USER");

    private final String attrType;

    DataAttributeTypeEnum(String attrType) {
        this.attrType = attrType;
    }

    @JsonValue
    public String getAttrType() {
        return attrType;
    }

    @Override
    public String toString() {
        return attrType;
    }

}
