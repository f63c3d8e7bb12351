/*
 * Holds a list of DataAttributeModel entries, exposed to Jackson under the JSON property
 * dataAttributes.
 */
package de.prilavik.confluence.rest;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

public class FieldInstanceValueModel {

    private List<DataAttributeModel> dataAttributes;

    public FieldInstanceValueModel() {
        // Default construction yields an empty list rather than null.
        dataAttributes = new ArrayList<>();
    }

    public FieldInstanceValueModel(List<DataAttributeModel> dataAttributes) {
        // Keeps the caller's list object itself, null included, so later changes to it show
        // through the getter.
        this.dataAttributes = dataAttributes;
    }

    @JsonGetter("dataAttributes")
    public List<DataAttributeModel> getDataAttributes() {
        return dataAttributes;
    }

    /**
     * Nulls.AS_EMPTY makes Jackson store an empty list when the incoming JSON value is null.
     */
    @JsonSetter(value = "dataAttributes", nulls = Nulls.AS_EMPTY)
    public void setDataAttributes(List<DataAttributeModel> dataAttributes) {
        this.dataAttributes = dataAttributes;
    }
}
