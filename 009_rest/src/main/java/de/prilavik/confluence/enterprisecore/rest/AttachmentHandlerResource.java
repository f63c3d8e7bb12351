/*
 * Renames an attachment on a page and reports the outcome as a Response. This Spring service works
 * with wrappers around the page and attachment managers and a serialization service.
 * renameAttachment checks the page id, rejects a target name already taken, looks up the old
 * attachment, moves it to the new name on the same page, and reads it back under that name. It
 * returns a serialized RenamedConfluenceAttachment with the old and new ids and names. An invalid
 * id gives an empty 400, and the later failures return a serialized message instead.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;

import de.prilavik.confluence.enterprisecore.model.RenamedConfluenceAttachment;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AttachmentHandlerResource {

    private final ConfluencePageManagerWrapper pageManager;

    private final ConfluenceAttachmentManagerWrapper attachmentManager;

    private final SerializationService serializationService;

    private static final Logger log = LoggerFactory.getLogger(AttachmentHandlerResource.class);

    /**
     * This functions renames a confluence attachment.
     * 
     * @param pageId
     *            - the id of the page where the attachment should be in
     * @param oldName
     *            - old name of the attachment
     * @param newName
     *            - new name the attachment is set to
     * @return the serialized renamed attachment or an error message
     */
    public Response renameAttachment(String pageId, String oldName, String newName) {
        // Also guards against missing wrappers. The regex accepts only digit strings, so "123"
        // passes while "", "-5" and "12a" get 400 with an empty body.
        if (attachmentManager == null || pageManager == null || pageId ==null || !pageId.matches("\\d+")) {
            log.warn("renameAttachment: Invalid page id.");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // A digit string beyond the range of Long, such as twenty 9s, passes the regex but makes
        // parseLong throw NumberFormatException, which nothing here catches.
        Long id = Long.parseLong(pageId);
        AbstractPage page = pageManager.getAbstractPage(id);

        // cancel if an attachment file with newName already exists
        if (attachmentManager.getAttachment(page, newName) != null) {
            log.info("The new attachment name \"{}\" is already being used.", newName);
            String message = "Attachment file with this name already exists at pageId " + pageId + ".";
            // This check runs before the old name is looked up, so a clash yields 409 even when
            // oldName does not exist; renaming an attachment to its own name also ends here.
            return serializationService.serialize(message, Response.Status.CONFLICT);
        }
        Attachment attachment;
        try {
            // A thrown lookup becomes 500; a null result is handled separately below.
            attachment = attachmentManager.getAttachment(page, oldName);
        } catch (Exception e) {
            String message = String.format("Could not find existing attachment with name \"%s\" "
                    + "while trying to rename it to \"%s\"", oldName, newName);
            log.error(message, e);
            return serializationService.serialize(message, Response.Status.INTERNAL_SERVER_ERROR);
        }
        if (attachment == null) {
            String message = "Attachment with old name \" " + oldName + "\" not found";
            log.error(message);
            // Uses the one-argument serialize overload, so the status is left to
            // SerializationService rather than set here.
            return serializationService.serialize(message);
        }

        try {
            // Moving the attachment within the same page is what changes its name.
            attachmentManager.moveAttachment(attachment, newName, page);
        } catch (Exception e) {
            String message = String.format("Could not move existing attachment with name \"%s\" to \"%s\"",
                    oldName, newName);
            log.error(message, e);
            return serializationService.serialize(message, Response.Status.INTERNAL_SERVER_ERROR);
        }

        Attachment newAttachment;
        try {
            // Reads the attachment back under the new name to get its id and stored file name
            // after the move.
            newAttachment = attachmentManager.getAttachment(page, newName);
        } catch (Exception e) {
            String message = String.format("Could not find attachment renamed from \"%s\" to \"%s\"",
                    oldName, newName);
            log.error(message, e);
            return serializationService.serialize(message);
        }
        if (newAttachment == null) {
            String message = "Moved attachment with name \""
                    + oldName + "\" to \"" + newName + "\" at pageId " + pageId
                    + " but was not able to find new attachment";
            log.error(message);
            return serializationService.serialize(message, Response.Status.INTERNAL_SERVER_ERROR);
        }
        RenamedConfluenceAttachment renamedAttachment = new RenamedConfluenceAttachment();
        // The old id comes from the object read before the move and the new id from the one read
        // back. The old name is echoed as passed in, and the new name is taken as stored.
        renamedAttachment.setAttachmentId(attachment.getId());
        renamedAttachment.setNewAttachmentId(newAttachment.getId());
        renamedAttachment.setAttachmentName(oldName);
        renamedAttachment.setNewAttachmentName(newAttachment.getFileName());
        return serializationService.serialize(renamedAttachment);
    }

    /**
     * Constructor injection: as the only constructor, Spring uses it to supply the three
     * collaborators.
     */
    public AttachmentHandlerResource(ConfluencePageManagerWrapper pageManager,
                                     ConfluenceAttachmentManagerWrapper attachmentManager,
                                     SerializationService serializationService) {
        this.pageManager = pageManager;
        this.attachmentManager = attachmentManager;
        this.serializationService = serializationService;
    }

}
