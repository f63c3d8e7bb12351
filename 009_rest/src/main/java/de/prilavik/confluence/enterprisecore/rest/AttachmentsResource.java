package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.user.ConfluenceUser;

import de.prilavik.confluence.enterprisecore.model.AttachmentVersionDataModel;
import de.prilavik.confluence.enterprisecore.model.AttachmentsUpdateCommentModel;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AttachmentsResource {

    private final ConfluenceAttachmentManagerWrapper attachmentManager;
    private final ConfluencePageManagerWrapper pageManager;
    private final SerializationService serializationService;

    private static final Logger log = LoggerFactory.getLogger(AttachmentsResource.class);

    /**
     * This functions returns a detailed confluence attachment version
     *
     * @param attachmentName   - the attachment filename
     * @param pageId           - the id of the page where the attachment should be in
     * @param version          - the attachment version
     * @param xmlSourceContent - not used
     * @return the serialized version data, or NOT_FOUND on any failure
     */
    public Response getAttachmentVersionData(String attachmentName, Long pageId, int version, String xmlSourceContent) {

        try {
            AbstractPage page = pageManager.getAbstractPage(pageId);
            Attachment attachmentObject = attachmentManager.getAttachment(page, attachmentName, version);

            String comment = getAttachmentComment(attachmentObject);
            String creatingDate = getAttachmentCreationDate(attachmentObject);
            String creator = getAttachmentCreator(attachmentObject);

            AttachmentVersionDataModel theModel = new AttachmentVersionDataModel(comment, creatingDate, creator);

            return serializationService.serialize(theModel);

        } catch (Exception ex) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    private String getAttachmentComment(Attachment attachment) {
        return attachment.getVersionComment();
    }

    private String getAttachmentCreator(Attachment attachment) {
        String attachmentCreator = "Anonymous";
        ConfluenceUser user = attachment.getCreator();
        if (user != null) {
            attachmentCreator = user.getFullName();
        }
        return attachmentCreator;
    }

    private String getAttachmentCreationDate(Attachment attachment) {
        String attachtmentCreationDate = attachment.getCreationDate().toString();
        return attachtmentCreationDate;
    }

    public Response updateAttachmentComment(AttachmentsUpdateCommentModel updateModel) {
        Long pageId = updateModel.getPageId();
        if (attachmentManager == null || pageManager == null || pageId == null) {
            log.warn("updateAttachmentComment: Invalid page id.");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        AbstractPage page = pageManager.getAbstractPage(pageId);
        try {
            Attachment attachment = attachmentManager.getAttachment(page, updateModel.getAttachmentName());
            if (attachment == null) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            attachment.setVersionComment(updateModel.getComment());
            // move to the same name to store the changed comment
            attachmentManager.moveAttachment(attachment, updateModel.getAttachmentName(), page);
        } catch (Exception e) {
            log.error("Exception while update attachment comment name: " + updateModel.getAttachmentName(), e);
            return Response.serverError().build();
        }

        return Response.status(Response.Status.OK).build();
    }

    public AttachmentsResource(ConfluenceAttachmentManagerWrapper attachmentManager,
                               ConfluencePageManagerWrapper pageManager,
                               SerializationService serializationService) {
        this.attachmentManager = attachmentManager;
        this.pageManager = pageManager;
        this.serializationService = serializationService;
    }
}
