/*
 * Lists the kinds of field definition. Each constant's string equals its name and is both the JSON
 * value, through Jackson, and the toString result.
 */
package de.prilavik.confluence.model;

import com.fasterxml.jackson.annotation.JsonValue;

public enum FieldDefinitionTypeEnum {
    vCFCP_STRING("vCFCP_STRING"),
    vCFCP_CHECKBOX("vCFCP_CHECKBOX"),
    vCFCP_RADIO("vCFCP_RADIO"),
    vCFCP_DROPDOWN("vCFCP_DROPDOWN"),
    vCFCP_DATE("vCFCP_DATE"),
    /**
     * This is the only constant here with no same-named counterpart in DataAttributeTypeEnum.
     */
    vCFCP_COMPLEX("vCFCP_COMPLEX"),
    vCFCP_USER("vCFCP_USER");

    private final String fieldType;

    FieldDefinitionTypeEnum(String fieldType) {
        this.fieldType = fieldType;
    }

    @JsonValue
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public String toString() {
        return fieldType;
    }

}
