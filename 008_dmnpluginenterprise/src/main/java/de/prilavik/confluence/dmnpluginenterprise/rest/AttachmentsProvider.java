package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.FileUploadManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.message.I18nResolver;

import de.prilavik.confluence.PageAttachmentBridge;
import de.prilavik.confluence.enterprisecore.apiManager.BridgeManager;
import de.prilavik.confluence.enterprisecore.rest.AttachmentsResource;
import de.prilavik.confluence.enterprisecore.rest.AttachmentsUpdateCommentModel;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST Provider for the plugin to fetch and update Attachments
 */
@Path("/attachments")
@AnonymousAllowed
public class AttachmentsProvider extends AbstractResource {

    private final AttachmentsResource attachmentsResource;

    public AttachmentsProvider(
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            BandanaManager bandanaManager,
            I18nResolver i18nResolver,
            FileUploadManager fileUploadManager,
            AttachmentManager attachmentManager,
            PageManager pageManager,
            BridgeManager<PageAttachmentBridge> pageAttachmentBridgeManager) {
        super(userAccessor, spacePermissionManager);
        this.attachmentsResource = new AttachmentsResource(
                userAccessor,
                spacePermissionManager,
                bandanaManager,
                i18nResolver,
                fileUploadManager,
                attachmentManager,
                pageManager,
                pageAttachmentBridgeManager);
    }

    @GET
    @Path("/versionData/{pageId}/{diagramNameWithType}/{version}/{attachmentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAttachmentVersionData(@PathParam("diagramNameWithType") String diagramNameWithType, @PathParam("pageId") Long pageId, @PathParam("version") int version, @PathParam("attachmentId") String attachmentId) {
        createRequestContext();
        return attachmentsResource.getAttachmentVersionData(diagramNameWithType, pageId, version, attachmentId);
    }

    @POST
    @Path("/comment/update/")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateAttachmentComment(AttachmentsUpdateCommentModel attachmentsUpdateCommentModel, @Context HttpHeaders headers, @Context HttpServletRequest request) {
        createRequestContext();
        return attachmentsResource.updateAttachmentComment(attachmentsUpdateCommentModel, headers, request);
    }

    @POST
    @Consumes("image/svg+xml")
    @Path("/uploadImageAsBase64/{macroId}")
    public Response uploadImageWithMacroId(@PathParam("macroId") String macroId, String svgXML) {
        createRequestContext();
        return attachmentsResource.uploadImageWithMacroId(macroId, svgXML);
    }

    @GET
    @Produces("image/png")
    @Path("/getImageAsBase64/{macroId}/{pageId}/{diagramName}")
    public Response getImageByMacroId(@PathParam("macroId") String macroId, @PathParam("pageId") Long pageId, @PathParam("diagramName") String diagramName) {
        createRequestContext();
        return attachmentsResource.getImageByMacroId(macroId, pageId, diagramName);
    }
}
