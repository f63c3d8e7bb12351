/*
 * Carries a field definition between JSON and Java: its id, kind, name, description, two display
 * flags and its list of DataAttributeModel entries. Apart from dataAttributes, values are set only
 * through the constructors, and all of them are read through annotated getters. The argument
 * constructors never leave dataAttributes null, while the no-arg constructor does until
 * setDataAttributes runs. equals and hashCode cover all seven fields, so list comparison reaches
 * into each attribute's own equals.
 */
package de.prilavik.confluence.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.prilavik.confluence.model.FieldDefinitionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonAutoDetect
public class FieldDefinitionModel {
    private String vcfcpDefinitionId;
    private FieldDefinitionTypeEnum vcfcpType;
    private String name;
    private String description;
    private boolean displayModeConfluencePage;
    private boolean displayModeBpmnModeler;
    /**
     * This holds an empty ArrayList after the argument constructors unless a non-empty list was
     * passed in.
     */
    private List<DataAttributeModel> dataAttributes;

    public FieldDefinitionModel(
            String vcfcpDefinitionId,
            FieldDefinitionTypeEnum vcfcpType,
            String name,
            String description,
            boolean displayModeConfluencePage,
            boolean displayModeBpmnModeler) {
        this.vcfcpDefinitionId = vcfcpDefinitionId;
        this.vcfcpType = vcfcpType;
        this.name = name;
        this.description = description;
        this.displayModeConfluencePage = displayModeConfluencePage;
        this.displayModeBpmnModeler = displayModeBpmnModeler;
        this.dataAttributes = new ArrayList<>();
    }

    /**
     * A null or empty list keeps the empty list set by the first constructor. A non-empty list is
     * stored by reference, not copied.
     */
    public FieldDefinitionModel(
            String vcfcpDefinitionId,
            FieldDefinitionTypeEnum vcfcpType,
            String name,
            String description,
            boolean displayModeConfluencePage,
            boolean displayModeBpmnModeler,
            List<DataAttributeModel> dataAttributes) {
        this(vcfcpDefinitionId, vcfcpType, name, description, displayModeConfluencePage, displayModeBpmnModeler);

        if (dataAttributes != null && dataAttributes.size() > 0) {
            this.dataAttributes = dataAttributes;
        }
    }

    /**
     * dataAttributes stays null here until setDataAttributes is called.
     */
    public FieldDefinitionModel() {
    }

    @JsonGetter("vcfcpDefinitionId")
    public String getVcfcpDefinitionId() {
        return vcfcpDefinitionId;
    }

    @JsonGetter("vcfcpType")
    public FieldDefinitionTypeEnum getVcfcpType() {
        return vcfcpType;
    }

    @JsonGetter("name")
    public String getName() {
        return name;
    }

    @JsonGetter("description")
    public String getDescription() {
        return description;
    }

    @JsonGetter("displayModeConfluencePage")
    public boolean getDisplayModeConfluencePage() {
        return displayModeConfluencePage;
    }

    @JsonGetter("displayModeBpmnModeler")
    public boolean getDisplayModeBpmnModeler() {
        return displayModeBpmnModeler;
    }

    @JsonGetter("dataAttributes")
    public List<DataAttributeModel> getDataAttributes() {
        return dataAttributes;
    }

    /**
     * A JSON null becomes an empty list; a Java call with null stores null.
     */
    @JsonSetter(value = "dataAttributes", nulls = Nulls.AS_EMPTY)
    public void setDataAttributes(List<DataAttributeModel> dataAttributes) {
        this.dataAttributes = dataAttributes;
    }

    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        // vcfcpType is compared with == because enum constants are singletons. dataAttributes is
        // compared with List.equals, which uses DataAttributeModel.equals in order. So two
        // definitions whose attributes differ only in orderIndex are equal, but the same
        // attributes in swapped positions are not.
        if (this == o) return true;
        if (!(o instanceof FieldDefinitionModel)) return false;
        FieldDefinitionModel that = (FieldDefinitionModel) o;
        return Objects.equals(getVcfcpDefinitionId(), that.getVcfcpDefinitionId()) &&
                getVcfcpType() == that.getVcfcpType() &&
                Objects.equals(getName(), that.getName()) &&
                Objects.equals(getDescription(), that.getDescription()) &&
                getDisplayModeConfluencePage() == that.getDisplayModeConfluencePage() &&
                getDisplayModeBpmnModeler() == that.getDisplayModeBpmnModeler() &&
                Objects.equals(getDataAttributes(), that.getDataAttributes());
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Unlike the other string fields, description is printed without quotes.
        return "FieldDefinitionModel{" +
                "vcfcpDefinitionId='" + vcfcpDefinitionId + '\'' +
                ", vcfcpType='" + vcfcpType + '\'' +
                ", name='" + name + '\'' +
                ", description=" + description +
                ", displayModeConfluencePage=" + displayModeConfluencePage +
                ", displayModeBpmnModeler=" + displayModeBpmnModeler +
                ", dataAttributes=" + dataAttributes +
                '}';
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares.
        return Objects.hash(getVcfcpDefinitionId(), getVcfcpType(), getName(), getDescription(), getDisplayModeConfluencePage(), getDisplayModeBpmnModeler(), getDataAttributes());
    }
}
