package de.prilavik.confluence.enterprisecore.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The old and new id and name of a renamed attachment.
 */
@Getter
@Setter
public class RenamedConfluenceAttachment {

    private long attachmentId;
    private long newAttachmentId;
    private String attachmentName;
    private String newAttachmentName;
}
