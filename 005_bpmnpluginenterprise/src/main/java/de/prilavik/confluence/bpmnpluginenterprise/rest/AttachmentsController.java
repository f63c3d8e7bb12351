/*
 * Serves two attachment REST endpoints: one returns data for a given version of a diagram
 * attachment, the other updates an attachment's comment. Each method builds an auth context from
 * the request and chains an authentication check with an attachment permission check. Only after
 * that chain returns are the arguments handed to AttachmentsResource, and its Response is returned
 * unchanged.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.AttachmentsUpdateCommentModel;
import de.prilavik.confluence.enterprisecore.rest.AttachmentsResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/attachments")
@AnonymousSiteAccess
public class AttachmentsController {

    private final AttachmentsResource attachmentsResource;
    private final AuthValidator authValidator;

    @Inject
    public AttachmentsController(AttachmentsResource attachmentsResource, AuthValidator authValidator) {
        this.attachmentsResource = attachmentsResource;
        this.authValidator = authValidator;
    }

    @GET
    @Path("/versionData/{pageId}/{diagramNameWithType}/{version}/{attachmentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAttachmentVersionData(@Context HttpServletRequest request,
                                       @PathParam("diagramNameWithType") String diagramNameWithType,
                                       @PathParam("pageId") Long pageId,
                                       @PathParam("version") int version,
                                       @PathParam("attachmentId") String attachmentId) {
        // The version from the path goes into the view-permission check together with the page id
        // and attachment name. attachmentId takes no part in the check and is used only by the
        // resource call.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkAttachmentPermission(pageId, diagramNameWithType, version, Permission.VIEW);

        return attachmentsResource.getAttachmentVersionData(diagramNameWithType, pageId, version, attachmentId);
    }

    @POST
    @Path("/comment/update/")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateAttachmentComment(@Context HttpServletRequest request,
                                                    AttachmentsUpdateCommentModel attachmentsUpdateCommentModel) {
        // The page id and attachment name for the edit check come from the JSON body itself, so
        // the same model object both selects what is authorized and drives the update.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkAttachmentPermission(attachmentsUpdateCommentModel.getPageId(), attachmentsUpdateCommentModel.getAttachmentName(), Permission.EDIT);

        return attachmentsResource.updateAttachmentComment(attachmentsUpdateCommentModel);
    }
}
