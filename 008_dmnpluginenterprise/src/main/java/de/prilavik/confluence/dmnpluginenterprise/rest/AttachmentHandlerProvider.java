package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.AttachmentHandlerResource;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * REST Provider for the plugin to handle Attachments
 */
@Path("/attachmenthandler")
@AnonymousAllowed
public class AttachmentHandlerProvider extends AbstractResource {

    private AttachmentHandlerResource attachmentHandlerResource;

    public AttachmentHandlerProvider(
            ConfluenceAttachmentManagerWrapper attachmentManager,
            ConfluencePageManagerWrapper pageManager,
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            SerializationService serializationService
    ) {
        super(userAccessor, spacePermissionManager);
        this.attachmentHandlerResource = new AttachmentHandlerResource(
                pageManager,
                attachmentManager,
                serializationService
        );
    }

    @GET
    @Path("/rename")
    @Produces(MediaType.APPLICATION_JSON)
    public Response renameAttachment(@QueryParam("pageId") String pageId, @QueryParam("attachmentName") String attachmentName, @QueryParam("newAttachmentName") String newAttachmentName) {
        createRequestContext();
        return attachmentHandlerResource.renameAttachment(pageId, attachmentName, newAttachmentName);
    }
}
