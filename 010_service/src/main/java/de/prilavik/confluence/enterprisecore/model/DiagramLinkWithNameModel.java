package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A diagram link with the names of its source and target diagrams.
 */
@Getter
@AllArgsConstructor
public class DiagramLinkWithNameModel {

    /**
     * Unlike DiagramLinkModel, this has no space keys, and it carries both diagram names instead.
     */
    private Long sourcePageId;
    private String sourceVbcpEntId;
    private String sourceDiagramName;
    private String sourceDiagramType;
    private String targetDiagramType;
    private Long targetPageId;
    private String targetVbcpEntId;
    private String targetDiagramName;
    private String elementName;
    private String elementType;
}
