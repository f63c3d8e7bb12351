package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.AttachmentHandlerResource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST Provider for the plugin to handle Attachments
 */
@Path("/attachmenthandler")
@AnonymousAllowed
public class AttachmentHandlerProvider extends AbstractResource {

    private AttachmentHandlerResource attachmentHandlerResource;

    public AttachmentHandlerProvider(
            AttachmentManager attachmentManager,
            PageManager pageManager,
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager
    ) {
        super(userAccessor, spacePermissionManager);
        this.attachmentHandlerResource = new AttachmentHandlerResource(
                attachmentManager,
                pageManager,
                userAccessor,
                spacePermissionManager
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
