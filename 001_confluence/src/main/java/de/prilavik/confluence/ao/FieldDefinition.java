/*
 * Active Objects entity for a managed field definition, holding its type enum, its name, a CLOB
 * description and two display-mode flags; its data attributes are not stored on this row but
 * gathered through the @OneToMany from the DataAttribute rows whose getFieldDefinition points
 * here.
 */
package de.prilavik.confluence.ao;

import de.prilavik.confluence.model.FieldDefinitionTypeEnum;

import java.sql.Types;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.SQLType;

/**
 * The stored definition of a managed data field: its type, name, description, display modes and data attributes.
 */
public interface FieldDefinition extends Entity {

    /**
     * This is the lookup key: MacroUpdaterFactory fetches definitions by it and matches it against
     * the definition-id parameter of the macros.
     */
    String getVcfcpDefinitionId();

    void setVcfcpDefinitionId(String vcfcpDefinitionId);

    FieldDefinitionTypeEnum getVcfcpType();

    void setVcfcpType(FieldDefinitionTypeEnum vcfcpType);

    String getName();

    void setName(String name);

    @SQLType(Types.CLOB)
    String getDescription();

    @SQLType(Types.CLOB)
    void setDescription(String description);

    boolean getDisplayModeConfluencePage();

    void setDisplayModeConfluencePage(boolean displayModeConfluencePage);

    boolean getDisplayModeBpmnModeler();

    void setDisplayModeBpmnModeler(boolean displayModeBpmnModeler);

    @OneToMany
    DataAttribute[] getDataAttributes();
}
