package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A link from an element of a source diagram to a target diagram.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DiagramLinkModel {

    /**
     * Each end is located by space key, page id and vbcpEntId. The element name and type identify
     * the linked element.
     */
    private String sourceSpaceKey;
    private Long sourcePageId;
    private String sourceVbcpEntId;
    private String sourceDiagramType;
    private String targetDiagramType;
    private String targetSpaceKey;
    private Long targetPageId;
    private String targetVbcpEntId;
    private String elementName;
    private String elementType;
}
