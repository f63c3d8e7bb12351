package de.prilavik.confluence.enterprisecore.model;

import lombok.Data;

/**
 * The new version comment of the latest version of a page's attachment.
 */
@Data
public class AttachmentsUpdateCommentModel {

    private Long pageId;
    private String attachmentName;
    private String comment;
}
