/*
 * Publishes four attachment endpoints: reading the data of one attachment version, updating an
 * attachment comment, storing an SVG image sent for a macro, and returning a page image for a
 * macro as PNG. Each handler sets up the request context and forwards its parameters to a single
 * AttachmentsResource built in the constructor. The constructor hands that resource the attachment
 * and page managers, the serialization service and the plugin settings factory. Each handler
 * returns the resource's Response unchanged.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import de.prilavik.confluence.enterprisecore.model.AttachmentsUpdateCommentModel;
import de.prilavik.confluence.enterprisecore.rest.AttachmentsResource;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST Provider for the plugin to fetch and update Attachments
 */
@Path("/attachments")
@AnonymousAllowed
public class AttachmentsProvider extends AbstractResource {

    /**
     * Created once per provider instance and used by all four handlers.
     */
    private final AttachmentsResource attachmentsResource;

    public AttachmentsProvider(
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            PluginSettingsFactory pluginSettingsFactory,
            SerializationService serializationService,
            ConfluenceAttachmentManagerWrapper attachmentManager,
            ConfluencePageManagerWrapper pageManager) {
        super(userAccessor, spacePermissionManager);
        this.attachmentsResource = new AttachmentsResource(
                attachmentManager,
                pageManager,
                serializationService,
                pluginSettingsFactory);
    }

    /**
     * Path segments bind by name, so the URL order (pageId, name with type, version, attachment
     * id) differs from the argument order passed on. A pageId or version that is not numeric fails
     * JAX-RS parameter conversion, and the method is never called.
     */
    @GET
    @Path("/versionData/{pageId}/{diagramNameWithType}/{version}/{attachmentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAttachmentVersionData(@PathParam("diagramNameWithType") String diagramNameWithType, @PathParam("pageId") Long pageId, @PathParam("version") int version, @PathParam("attachmentId") String attachmentId) {
        createRequestContext();
        return attachmentsResource.getAttachmentVersionData(diagramNameWithType, pageId, version, attachmentId);
    }

    /**
     * The JSON body is bound to AttachmentsUpdateCommentModel, and that model is the only argument
     * passed to the resource.
     */
    @POST
    @Path("/comment/update/")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateAttachmentComment(AttachmentsUpdateCommentModel attachmentsUpdateCommentModel, @Context HttpHeaders headers, @Context HttpServletRequest request) {
        createRequestContext();
        return attachmentsResource.updateAttachmentComment(attachmentsUpdateCommentModel);
    }

    /**
     * Matches only requests whose content type is image/svg+xml; the whole body arrives as one
     * String and is forwarded with macroId unchanged.
     */
    @POST
    @Consumes("image/svg+xml")
    @Path("/uploadImageAsBase64/{macroId}")
    public Response uploadImageWithMacroId(@PathParam("macroId") String macroId, String svgXML) {
        createRequestContext();
        return attachmentsResource.uploadImageWithMacroId(macroId, svgXML);
    }

    /**
     * Declares image/png as the response type; the image bytes and status come entirely from the
     * resource's Response.
     */
    @GET
    @Produces("image/png")
    @Path("/getImageAsBase64/{macroId}/{pageId}/{diagramName}")
    public Response getImageByMacroId(@PathParam("macroId") String macroId, @PathParam("pageId") Long pageId, @PathParam("diagramName") String diagramName) {
        createRequestContext();
        return attachmentsResource.getImageByMacroId(macroId, pageId, diagramName);
    }
}
