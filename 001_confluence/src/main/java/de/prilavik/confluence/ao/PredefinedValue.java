/*
 * Active Objects entity for one predefined value, linked by getDataAttribute to the DataAttribute
 * whose getPredefinedValues collects it.
 */
package de.prilavik.confluence.ao;

import net.java.ao.Entity;

/**
 * One predefined value a data attribute offers.
 */
public interface PredefinedValue extends Entity {

    String getType();

    void setType(String type);

    String getValue();

    void setValue(String value);

    int getOrderIndex();

    void setOrderIndex(int orderIndex);

    DataAttribute getDataAttribute();

    void setDataAttribute(DataAttribute dataAttribute);
}
