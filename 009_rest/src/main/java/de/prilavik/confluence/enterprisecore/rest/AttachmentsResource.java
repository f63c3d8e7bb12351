/*
 * REST helpers for page attachments and diagram images. They read version metadata of an
 * attachment, change an attachment's version comment, and keep or fetch an SVG image per diagram
 * macro. Attachment calls go through the page and attachment manager wrappers, and results are
 * serialized through SerializationService or built directly as a Response. Image storage uses
 * global plugin settings only when the constructor taking a PluginSettingsFactory was used. With
 * the other constructor, upload returns 501 and fetch goes straight to the PNG attachment
 * fallback.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import de.prilavik.confluence.enterprisecore.model.AttachmentVersionDataModel;
import de.prilavik.confluence.enterprisecore.model.AttachmentsUpdateCommentModel;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.ws.rs.core.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AttachmentsResource {

    private final ConfluenceAttachmentManagerWrapper attachmentManager;
    private final ConfluencePageManagerWrapper pageManager;
    private final SerializationService serializationService;
    /**
     * Global plugin settings that hold the SVG images; null when the object is built with the
     * three-argument constructor.
     */
    private final PluginSettings imageSettings;

    /**
     * Key prefix for stored images; the full key is this prefix followed by the macro id.
     */
    private static final String IMAGE_KEY = "de.prilavik.confluence.enterprisecore.image.";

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
            // A null attachment makes the helper calls below throw, and the catch turns that into
            // 404 like any other failure.
            AbstractPage page = pageManager.getAbstractPage(pageId);
            Attachment attachmentObject = attachmentManager.getAttachment(page, attachmentName, version);

            String comment = getAttachmentComment(attachmentObject);
            String creatingDate = getAttachmentCreationDate(attachmentObject);
            String creator = getAttachmentCreator(attachmentObject);

            AttachmentVersionDataModel theModel = new AttachmentVersionDataModel(comment, creatingDate, creator);

            return serializationService.serialize(theModel);

        } catch (Exception ex) {
            // The exception is neither logged nor returned, so 404 stands for every cause of
            // failure.
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    private String getAttachmentComment(Attachment attachment) {
        return attachment.getVersionComment();
    }

    private String getAttachmentCreator(Attachment attachment) {
        // Fallback used when the attachment has no creator.
        String attachmentCreator = "Anonymous";
        ConfluenceUser user = attachment.getCreator();
        if (user != null) {
            attachmentCreator = user.getFullName();
        }
        return attachmentCreator;
    }

    private String getAttachmentCreationDate(Attachment attachment) {
        // The text is the date object's toString, not a fixed pattern; a null date throws here and
        // the caller answers 404.
        return attachment.getCreationDate().toString();
    }

    public Response updateAttachmentComment(AttachmentsUpdateCommentModel updateModel) {
        Long pageId = updateModel.getPageId();
        // Only a null pageId gives 400; the attachment name and comment are not checked.
        if (attachmentManager == null || pageManager == null || pageId == null) {
            log.warn("updateAttachmentComment: Invalid page id.");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // Runs before the try, so an exception here propagates instead of becoming 500.
        AbstractPage page = pageManager.getAbstractPage(pageId);
        try {
            Attachment attachment = attachmentManager.getAttachment(page, updateModel.getAttachmentName());
            if (attachment == null) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            // This changes only the in-memory object; the move below is what stores it.
            attachment.setVersionComment(updateModel.getComment());
            // move to the same name to store the changed comment
            attachmentManager.moveAttachment(attachment, updateModel.getAttachmentName(), page);
        } catch (Exception e) {
            log.error("Exception while update attachment comment name: " + updateModel.getAttachmentName(), e);
            return Response.serverError().build();
        }

        // Success carries no body.
        return Response.status(Response.Status.OK).build();
    }

    /**
     * Without plugin settings, image upload answers 501 and image fetch skips the stored-SVG
     * lookup.
     */
    public AttachmentsResource(ConfluenceAttachmentManagerWrapper attachmentManager,
                               ConfluencePageManagerWrapper pageManager,
                               SerializationService serializationService) {
        this.attachmentManager = attachmentManager;
        this.pageManager = pageManager;
        this.serializationService = serializationService;
        this.imageSettings = null;
    }

    public AttachmentsResource(ConfluenceAttachmentManagerWrapper attachmentManager,
                               ConfluencePageManagerWrapper pageManager,
                               SerializationService serializationService,
                               PluginSettingsFactory pluginSettingsFactory) {
        this.attachmentManager = attachmentManager;
        this.pageManager = pageManager;
        this.serializationService = serializationService;
        // Global settings, so stored images are keyed only by macro id and not by page or space.
        this.imageSettings = pluginSettingsFactory.createGlobalSettings();
    }

    /**
     * Keeps the SVG image of the diagram macro with this id; NOT_IMPLEMENTED where no plugin settings were given to keep it.
     */
    public Response uploadImageWithMacroId(String macroId, String svgXML) {
        // An empty SVG is rejected, while an empty but non-null macroId is accepted.
        if (macroId == null || svgXML == null || svgXML.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        if (imageSettings == null) {
            return Response.status(Response.Status.NOT_IMPLEMENTED).build();
        }
        // Stores the SVG text as it is; a second upload for the same macro id replaces the first.
        // Success returns 204 with no body.
        imageSettings.put(IMAGE_KEY + macroId, svgXML);
        return Response.noContent().build();
    }

    /**
     * @return Base64 of the image kept for the macro, else of the page's attachment "diagramName.png"; NOT_FOUND if neither exists
     */
    public Response getImageByMacroId(String macroId, Long pageId, String diagramName) {
        // The String cast below holds for entries written by uploadImageWithMacroId, which stores
        // Strings.
        Object svg = imageSettings == null ? null : imageSettings.get(IMAGE_KEY + macroId);
        if (svg != null) {
            // The SVG text is turned into UTF-8 bytes and then Base64. Both branches return Base64
            // text, but here it is SVG, while below it is PNG bytes.
            return Response.ok(Base64.getEncoder().encodeToString(((String) svg).getBytes(StandardCharsets.UTF_8))).build();
        }
        AbstractPage page = pageId == null ? null : pageManager.getAbstractPage(pageId);
        // The attachment name is diagramName plus ".png", for example "flow" gives "flow.png". A
        // null pageId or page skips the lookup and gives 404.
        Attachment png = page == null ? null : attachmentManager.getAttachment(page, diagramName + ".png");
        if (png == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // Encodes the raw bytes of the attachment.
        return Response.ok(Base64.getEncoder().encodeToString(png.getContent())).build();
    }
}
