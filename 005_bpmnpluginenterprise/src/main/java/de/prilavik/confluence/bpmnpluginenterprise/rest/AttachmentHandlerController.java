/*
 * Exposes one REST endpoint that renames a page attachment. It first checks that the caller is
 * authenticated and may edit that attachment, then hands the rename to AttachmentHandlerResource
 * and returns its Response.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.rest.AttachmentHandlerResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/attachmenthandler")
@AnonymousSiteAccess
public class AttachmentHandlerController {

    private final AttachmentHandlerResource attachmentHandlerResource;
    private final AuthValidator authValidator;

    @Inject
    public AttachmentHandlerController(AttachmentHandlerResource attachmentHandlerResource, AuthValidator authValidator) {
        this.attachmentHandlerResource = attachmentHandlerResource;
        this.authValidator = authValidator;
    }

    @PUT
    @Path("/rename")
    @Produces(MediaType.APPLICATION_JSON)
    public Response renameAttachment(@Context HttpServletRequest request, @QueryParam("pageId") String pageId, @QueryParam("attachmentName") String attachmentName, @QueryParam("newAttachmentName") String newAttachmentName) {
        // pageId arrives as a string and is parsed to a long only for the permission check, so a
        // missing or non-numeric value throws NumberFormatException before any check runs. Edit
        // permission is checked against the current attachment name, not against
        // newAttachmentName.
        authValidator.createContext(request)
                .checkAuthentication()
                .checkAttachmentPermission(Long.parseLong(pageId), attachmentName, Permission.EDIT);

        // The resource receives the original string form of pageId.
        return attachmentHandlerResource.renameAttachment(pageId, attachmentName, newAttachmentName);
    }
}
