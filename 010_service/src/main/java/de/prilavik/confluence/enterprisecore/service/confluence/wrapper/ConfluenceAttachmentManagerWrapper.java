package de.prilavik.confluence.enterprisecore.service.confluence.wrapper;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;

import org.springframework.stereotype.Component;

/**
 * Thin wrapper around Confluence's {@link AttachmentManager}.
 */
@Component
public class ConfluenceAttachmentManagerWrapper {

    private final AttachmentManager attachmentManager;

    public ConfluenceAttachmentManagerWrapper(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    /**
     * @return the latest version of the page's attachment, or null
     */
    public Attachment getAttachment(AbstractPage page, String fileName) {
        return attachmentManager.getAttachment(page, fileName);
    }

    /**
     * @return the given version of the page's attachment, or null
     */
    public Attachment getAttachment(AbstractPage page, String fileName, int version) {
        return attachmentManager.getAttachment(page, fileName, version);
    }

    /**
     * Renames the attachment and moves it to the page, keeping its versions.
     */
    public void moveAttachment(Attachment attachment, String newName, AbstractPage page) {
        attachmentManager.moveAttachment(attachment, newName, page);
    }
}
