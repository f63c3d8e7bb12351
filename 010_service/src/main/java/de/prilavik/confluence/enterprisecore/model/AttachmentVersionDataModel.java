package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The data of one version of an attachment.
 */
@Getter
@AllArgsConstructor
public class AttachmentVersionDataModel {

    private String comment;
    private String creatingDate;
    private String creator;
}
