// Stand-in for Confluence's API (not Atlassian code): the files attached to pages, each with all its versions, held in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AttachmentManager {

    /** The versions of each attachment, oldest first. */
    private final List<List<Attachment>> attachments = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(131072);

    /** Stores a new version of the file of this name on the page (its first version when the page has no such file). */
    public synchronized Attachment addVersion(ContentEntityObject page, String fileName, byte[] content,
            ConfluenceUser creator, Date creationDate, String comment) {
        List<Attachment> versions = find(page, fileName);
        if (versions == null) {
            versions = new CopyOnWriteArrayList<>();
            attachments.add(versions);
        }
        long id = versions.isEmpty() ? ids.incrementAndGet() : versions.get(0).getId();
        Attachment attachment = new Attachment(id, fileName, versions.size() + 1, comment, creator, creationDate,
                content, page);
        versions.add(attachment);
        return attachment;
    }

    /** The latest version of the page's file of this name, or null. */
    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        List<Attachment> versions = find(content, fileName);
        return versions == null ? null : versions.get(versions.size() - 1);
    }

    /** The given version of the page's file of this name, or null. */
    public Attachment getAttachment(ContentEntityObject content, String fileName, int version) {
        List<Attachment> versions = find(content, fileName);
        return versions == null || version < 1 || version > versions.size() ? null : versions.get(version - 1);
    }

    /** Renames the attachment and moves it to the content, with all its versions. */
    public synchronized void moveAttachment(Attachment attachment, String newName, ContentEntityObject newContent) {
        List<Attachment> versions = find(attachment.getContainer(), attachment.getFileName());
        List<Attachment> existing = find(newContent, newName);
        if (versions == null) {
            throw new IllegalArgumentException("No attachment " + attachment.getFileName());
        }
        if (newName == null || newName.isEmpty()) {
            throw new IllegalArgumentException("An attachment needs a name");
        }
        if (existing != null && existing != versions) {
            throw new IllegalArgumentException("An attachment named " + newName + " already exists");
        }
        versions.forEach(version -> version.moveTo(newName, newContent));
    }

    private List<Attachment> find(ContentEntityObject content, String fileName) {
        for (List<Attachment> versions : attachments) {
            Attachment first = versions.get(0);
            if (first.getContainer() == content && first.getFileName().equals(fileName)) {
                return versions;
            }
        }
        return null;
    }
}
