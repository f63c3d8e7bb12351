package de.prilavik.confluence.enterprisecore.model;

import lombok.Data;

/**
 * The position of one node of a process net.
 */
@Data
public class ProcessNetNodeModel {

    private String nodeId;
    private double x;
    private double y;
}
