/*
 * An ActiveObjects entity whose getter and setter pairs map to the columns of one stored link. The
 * source side names an element by name and type inside a diagram found by space key, page id,
 * vbcpEntId and diagram type, and the target side locates a diagram the same way.
 */
package de.prilavik.confluence.enterprisecore.ao;

import net.java.ao.Entity;

/**
 * A stored link from an element of a source diagram to a target diagram.
 */
public interface DiagramLink extends Entity {

    String getElementName();

    void setElementName(String elementName);

    String getElementType();

    void setElementType(String elementType);

    String getSourceSpaceKey();

    void setSourceSpaceKey(String sourceSpaceKey);

    Long getSourcePageId();

    void setSourcePageId(Long sourcePageId);

    /**
     * Together with the page id, this matches the vbcpEntId macro parameter by which
     * ConfigurationService finds a diagram on a page.
     */
    String getSourceVbcpEntId();

    void setSourceVbcpEntId(String sourceVbcpEntId);

    String getSourceDiagramType();

    void setSourceDiagramType(String sourceDiagramType);

    String getTargetSpaceKey();

    void setTargetSpaceKey(String targetSpaceKey);

    Long getTargetPageId();

    void setTargetPageId(Long targetPageId);

    String getTargetVbcpEntId();

    void setTargetVbcpEntId(String targetVbcpEntId);

    String getTargetDiagramType();

    void setTargetDiagramType(String targetDiagramType);
}
