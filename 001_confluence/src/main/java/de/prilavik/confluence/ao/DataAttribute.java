/*
 * Active Objects entity for one attribute of a field definition; getFieldDefinition is the
 * reference that FieldDefinition.getDataAttributes collects, and getPredefinedValues gathers the
 * PredefinedValue rows that point back here.
 */
package de.prilavik.confluence.ao;

import java.sql.Types;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.SQLType;

/**
 * One data attribute of a field definition, with its predefined values.
 */
public interface DataAttribute extends Entity {

    String getVcfcpAttributeId();

    void setVcfcpAttributeId(String vcfcpAttributeId);

    String getType();

    void setType(String type);

    String getLabel();

    void setLabel(String label);

    int getOrderIndex();

    void setOrderIndex(int orderIndex);

    /**
     * Both the getter and the setter carry the CLOB type, so the description maps to one
     * large-text column.
     */
    @SQLType(Types.CLOB)
    String getDescription();

    @SQLType(Types.CLOB)
    void setDescription(String description);

    FieldDefinition getFieldDefinition();

    void setFieldDefinition(FieldDefinition fieldDefinition);

    @OneToMany
    PredefinedValue[] getPredefinedValues();
}
