/*
 * Carries one data attribute of a field definition between JSON and Java: its id, type, label,
 * order, description, the predefined choices and an outdated flag. The argument constructors
 * always set up both lists, while the no-arg constructor leaves them null until setters fill them.
 * values is hidden from JSON on both read and write. Equality and hashing use five identity-like
 * fields and leave out ordering and state.
 */
package de.prilavik.confluence.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataAttributeModel {
    private String vcfcpAttributeId;
    private String type;
    private String label;
    /**
     * This is the position of the attribute within its definition. equals and hashCode ignore it.
     */
    private int orderIndex;
    private String description;
    private List<PredefinedValueModel> predefinedValues;
    private List<String> values;
    /**
     * Defaults to false unless set.
     */
    private boolean outdated;

    /**
     * Both lists start empty and mutable, so callers can add to them without a null check.
     */
    public DataAttributeModel(String vcfcpAttributeId, String type, String label, int orderIndex, String description) {
        this.vcfcpAttributeId = vcfcpAttributeId;
        this.type = type;
        this.label = label;
        this.orderIndex = orderIndex;
        this.description = description;
        this.predefinedValues = new ArrayList<>();
        this.values = new ArrayList<>();
    }

    /**
     * A null or empty list keeps the empty ArrayList from the first constructor, so
     * predefinedValues is never null here. A non-empty list is stored as given, by reference.
     */
    public DataAttributeModel(String vcfcpAttributeId, String type, String label, int orderIndex, String description, List<PredefinedValueModel> predefinedValues) {
        this(vcfcpAttributeId, type, label, orderIndex, description);

        if(predefinedValues != null && predefinedValues.size() > 0) {
            this.predefinedValues = predefinedValues;
        }
    }

    /**
     * Leaves predefinedValues and values null until a setter runs.
     */
    public DataAttributeModel() {
    }

    @JsonGetter("vcfcpAttributeId")
    public String getVcfcpAttributeId() {
        return vcfcpAttributeId;
    }

    @JsonSetter("vcfcpAttributeId")
    public void setVcfcpAttributeId(String vcfcpAttributeId) {
        this.vcfcpAttributeId = vcfcpAttributeId;
    }

    @JsonGetter("type")
    public String getType() {
        return type;
    }

    @JsonSetter("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonGetter("orderIndex")
    public int getOrderIndex() {
        return orderIndex;
    }

    @JsonSetter("orderIndex")
    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @JsonGetter("label")
    public String getLabel() {
        return label;
    }

    @JsonSetter("label")
    public void setLabel(String label) {
        this.label = label;
    }

    @JsonGetter("description")
    public String getDescription() {
        return description;
    }

    @JsonSetter("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonGetter("predefinedValues")
    public List<PredefinedValueModel> getPredefinedValues() {
        return predefinedValues;
    }

    /**
     * A JSON null for predefinedValues arrives as an empty list. A direct Java call with null
     * still stores null.
     */
    @JsonSetter(value = "predefinedValues", nulls = Nulls.AS_EMPTY)
    public void setPredefinedValues(List<PredefinedValueModel> predefinedValues) {
        this.predefinedValues = predefinedValues;
    }

    @JsonIgnore
    public void setValues(List<String> values) {
        this.values = values;
    }

    @JsonIgnore
    public List<String> getValues() {
        return values;
    }

    @JsonGetter("outdated")
    public boolean isOutdated() {
        return outdated;
    }

    @JsonSetter("outdated")
    public void setOutdated(boolean outdated) {
        this.outdated = outdated;
    }

    @JsonIgnore
    @Override
    public String toString() {
        // The output leaves out orderIndex, values and outdated.
        return "DataAttributeModel{" +
                "vcfcpAttributeId='" + vcfcpAttributeId + '\'' +
                "type='" + type + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", predefinedValues=" + predefinedValues +
                '}';
    }

    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        // Compares type, id, label, description and predefinedValues. orderIndex, values and
        // outdated are ignored, so two attributes that differ only in orderIndex 1 versus 3 are
        // equal.
        if (this == o) return true;
        if (!(o instanceof DataAttributeModel)) return false;
        DataAttributeModel that = (DataAttributeModel) o;
        return Objects.equals(getType(), that.getType()) &&
                Objects.equals(getVcfcpAttributeId(), that.getVcfcpAttributeId()) &&
                Objects.equals(getLabel(), that.getLabel()) &&
                Objects.equals(getDescription(), that.getDescription()) &&
                Objects.equals(getPredefinedValues(), that.getPredefinedValues());
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(getVcfcpAttributeId(), getType(), getLabel(), getDescription(), getPredefinedValues());
    }
}
