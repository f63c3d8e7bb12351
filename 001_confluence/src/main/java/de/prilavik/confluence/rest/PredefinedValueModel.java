/*
 * Carries one predefined value: its type and text, an ordering position and an outdated flag. Each
 * is bound to a JSON property of the same name through Jackson getter and setter annotations.
 */
package de.prilavik.confluence.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredefinedValueModel {
    private String type;
    private String value;
    /**
     * A plain int, so it reads 0 whenever it has not been set.
     */
    private int orderIndex;
    /**
     * Stays false in every constructor except the four-argument one.
     */
    private boolean outdated;

    /**
     * Marked as the Jackson creator. It does not take outdated, which stays false unless
     * setOutdated is called.
     */
    @JsonCreator
    public PredefinedValueModel(String type, String value, int orderIndex) {
        this.type = type;
        this.value = value;
        this.orderIndex = orderIndex;
    }

    public PredefinedValueModel(String type, String value, int orderIndex, boolean outdated) {
        this.type = type;
        this.value = value;
        this.orderIndex = orderIndex;
        this.outdated = outdated;
    }

    public PredefinedValueModel() {
    }

    @JsonGetter("type")
    public String getType() {
        return type;
    }

    @JsonSetter("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonGetter("value")
    public String getValue() {
        return value;
    }

    @JsonSetter("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonGetter("orderIndex")
    public int getOrderIndex() {
        return orderIndex;
    }

    @JsonSetter("orderIndex")
    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @JsonGetter("outdated")
    public boolean isOutdated() {
        return outdated;
    }

    @JsonSetter("outdated")
    public void setOutdated(boolean outdated) {
        this.outdated = outdated;
    }
}
