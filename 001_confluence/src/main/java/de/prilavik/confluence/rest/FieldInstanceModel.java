/*
 * Holds one field instance as six string properties (instance id, definition id, page id, macro
 * id, model id and value) for exchange through the REST layer. Each getter carries a Jackson
 * annotation that fixes its JSON property name. equals and hashCode both read all six properties
 * through the getters, so two models holding the same strings behave as one key in sets and maps.
 * toString prints the fields directly, for logging.
 */
package de.prilavik.confluence.rest;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldInstanceModel {
    private String vcfcpInstanceId;
    private String vcfcpDefinitionId;
    private String pageid;
    private String macroid;
    private String vbcpModelId;
    private String value;

    /**
     * Takes all six properties in declaration order. Any of them may be null, and equals, hashCode
     * and toString all tolerate that.
     */
    public FieldInstanceModel(String vcfcpInstanceId, String vcfcpDefinitionId, String pageid, String macroid, String vbcpModelId, String value) {
        this.vcfcpInstanceId = vcfcpInstanceId;
        this.vcfcpDefinitionId = vcfcpDefinitionId;
        this.pageid = pageid;
        this.macroid = macroid;
        this.vbcpModelId = vbcpModelId;
        this.value = value;
    }

    /**
     * Gives reflective JSON libraries a way to create an empty instance. Every property starts as
     * null.
     */
    public FieldInstanceModel() {

    }

    /**
     * getter for vcfcpInstanceId
     *
     * @return you guessed it, a String
     */
    @JsonGetter("vcfcpInstanceId")
    public String getVcfcpInstanceId() {
        return vcfcpInstanceId;
    }

    /**
     * getter for vcfcpDefinitionId
     *
     * @return you guessed it, a String
     */
    @JsonGetter("vcfcpDefinitionId")
    public String getVcfcpDefinitionId() {
        return vcfcpDefinitionId;
    }

    @JsonSetter("vcfcpDefinitionId")
    public void setVcfcpDefinitionId() {
        this.vcfcpDefinitionId = vcfcpDefinitionId;
    }

    /**
     * getter for pageid
     *
     * @return you guessed it, a String
     */
    @JsonGetter("pageid")
    public String getPageid() {
        return pageid;
    }

    @JsonSetter("pageid")
    public void setPageid() {
        this.vcfcpDefinitionId = vcfcpDefinitionId;
    }

    /**
     * getter for macroid
     *
     * @return you guessed it, a String
     */
    @JsonGetter("macroid")
    public String getMacroid() {
        return macroid;
    }

    @JsonSetter("macroid")
    public void setMacroid() {
        this.macroid = macroid;
    }

    /**
     * getter for vbcpModelId
     *
     * @return you guessed it, a String
     */
    @JsonGetter("vbcpModelId")
    public String getVbcpModelId() {
        return vbcpModelId;
    }

    @JsonSetter("vbcpModelId")
    public void setVbcpModelId() {
        this.vbcpModelId = vbcpModelId;
    }


    /**
     * getter for value
     *
     * @return you guessed it, a String
     */
    @JsonGetter("value")
    public String getValue() {
        return value;
    }

    @JsonSetter("value")
    public void setValue() {
        this.value = value;
    }

    @JsonIgnore
    @Override
    public boolean equals(final Object o) {
        // The same reference returns true at once, without comparing any property.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false, and it admits subclasses as
        // candidates.
        if (!(o instanceof FieldInstanceModel)) {
            return false;
        }
        final FieldInstanceModel that = (FieldInstanceModel) o;
        // All six properties must match. Objects.equals treats two nulls as equal, so two fresh
        // no-argument instances compare equal.
        return Objects.equals(getVcfcpInstanceId(), that.getVcfcpInstanceId()) &&
                Objects.equals(getVcfcpDefinitionId(), that.getVcfcpDefinitionId()) &&
                Objects.equals(getPageid(), that.getPageid()) &&
                Objects.equals(getMacroid(), that.getMacroid()) &&
                Objects.equals(getVbcpModelId(), that.getVbcpModelId()) &&
                Objects.equals(getValue(), that.getValue());
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Each value is wrapped in single quotes. A null prints as 'null', so a null field and the
        // literal text null look identical in this output.
        return "FieldInstanceModel{" +
                "vcfcpInstanceId='" + vcfcpInstanceId + '\'' +
                ", vcfcpDefinitionId='" + vcfcpDefinitionId + '\'' +
                ", pageid='" + pageid + '\'' +
                ", macroid='" + macroid + '\'' + ", vbcpModelId='" + vbcpModelId + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Hashes the same six getters that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(getVcfcpInstanceId(), getVcfcpDefinitionId(), getPageid(), getMacroid(), getVbcpModelId(), getValue());
    }
}
