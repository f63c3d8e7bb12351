/*
 * Exposes one PUT endpoint that renames an attachment on a page, and checks authentication and
 * edit permission before it delegates. The constructor builds one AttachmentHandlerResource from
 * the page manager, attachment manager and serialization service, and keeps it next to the
 * injected AuthValidator. Each request sets up the request context, runs the validator chain, then
 * hands the three query parameters to the resource and returns its Response unchanged.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import de.prilavik.confluence.enterprisecore.rest.AttachmentHandlerResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.ws.rs.PUT;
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

    /**
     * Built once per provider instance, so every rename on this instance goes through the same
     * resource object.
     */
    private AttachmentHandlerResource attachmentHandlerResource;
    private final AuthValidator authValidator;

    public AttachmentHandlerProvider(
            ConfluenceAttachmentManagerWrapper attachmentManager,
            ConfluencePageManagerWrapper pageManager,
            UserAccessor userAccessor,
            SpacePermissionManager spacePermissionManager,
            SerializationService serializationService,
            AuthValidator authValidator
    ) {
        super(userAccessor, spacePermissionManager);
        this.attachmentHandlerResource = new AttachmentHandlerResource(
                pageManager,
                attachmentManager,
                serializationService
        );
        this.authValidator = authValidator;
    }

    @PUT
    @Path("/rename")
    @Produces(MediaType.APPLICATION_JSON)
    public Response renameAttachment(@QueryParam("pageId") String pageId, @QueryParam("attachmentName") String attachmentName, @QueryParam("newAttachmentName") String newAttachmentName) {
        createRequestContext();
        // The class is reachable without login, so in the shown code this chain is the step that
        // demands an authenticated user with EDIT permission on the named attachment.
        // Long.parseLong throws NumberFormatException when pageId is absent or not numeric, so
        // such a request fails before any rename is attempted.
        authValidator.createContext(authContext)
                .checkAuthentication()
                .checkAttachmentPermission(Long.parseLong(pageId), attachmentName, Permission.EDIT);
        // Runs only after the validator chain has returned; pageId is passed on as the original
        // string, not the parsed long.
        return attachmentHandlerResource.renameAttachment(pageId, attachmentName, newAttachmentName);
    }
}
