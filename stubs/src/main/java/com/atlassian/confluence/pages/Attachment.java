// Stand-in for Confluence's API (not Atlassian code): one version of a file attached to a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;

/**
 * A plain class here, whereas Confluence's Attachment is itself a subclass of ContentEntityObject.
 */
public class Attachment {

    private final long id;
    private String fileName;
    private final int version;
    private String versionComment;
    private final ConfluenceUser creator;
    private final Date creationDate;
    private final byte[] content;
    private ContentEntityObject container;

    public Attachment(long id, String fileName, int version, String versionComment, ConfluenceUser creator,
            Date creationDate, byte[] content, ContentEntityObject container) {
        this.id = id;
        this.fileName = fileName;
        this.version = version;
        this.versionComment = versionComment;
        this.creator = creator;
        this.creationDate = creationDate;
        this.content = content;
        this.container = container;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public byte[] getContent() {
        return content;
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    void moveTo(String fileName, ContentEntityObject container) {
        this.fileName = fileName;
        this.container = container;
    }
}
