package de.prilavik.confluence.ao;

import java.sql.Types;

import net.java.ao.Entity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.SQLType;

/**
 * A field instance on a page: the values (JSON) of one field definition in one field macro.
 */
public interface FieldInstance extends Entity {

    @NotNull
    String getVcfcpInstanceId();

    String getVcfcpDefinitionId();

    void setVcfcpDefinitionId(String vcfcpDefinitionId);

    @SQLType(Types.CLOB)
    String getValue();

    @SQLType(Types.CLOB)
    void setValue(String value);

    String getMacroid();

    void setMacroid(String macroid);

    String getPageid();

    void setPageid(String pageid);

    String getVbcpModelId();

    void setVbcpModelId(String vbcpModelId);
}
