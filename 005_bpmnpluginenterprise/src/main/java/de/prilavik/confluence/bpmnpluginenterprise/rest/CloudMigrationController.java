/*
 * Exports page information for cloud migration in parts. An administrator supplies a start offset
 * and a worker count; both are parsed and validated, and the request is passed with the current
 * user to CloudMigrationResource. Exceptions inside the method are turned into a JSON error entity
 * built by HttpMessageEntity. Callers therefore receive a 400, 403 or 500 response instead of an
 * exception.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.exceptions.AccessDeniedException;
import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.rest.CloudMigrationResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.util.HttpMessageEntity;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

/**
 * REST endpoints for Cloud migration exports.
 */
@Slf4j
@Path("/cloud-migration")
@AnonymousSiteAccess
public class CloudMigrationController {

    private final AuthValidator authValidator;
    private final CloudMigrationResource cloudMigrationResource;

    /**
     * Constructor using dependency injection with @Inject annotation.
     *
     * @param cloudMigrationResource Resource for exporting page info for cloud migration
     * @param authValidator          Validator for authentication and authorization
     * @param pluginService          Service to access plugin-related information
     */
    @Inject
    public CloudMigrationController(CloudMigrationResource cloudMigrationResource, AuthValidator authValidator,
                                    IPluginService pluginService) {
        this.cloudMigrationResource = cloudMigrationResource;
        this.authValidator = authValidator;
    }

    /**
     * Exports a part of the page info for cloud migration.
     */
    @GET
    @Path("/page-info/export")
    @Produces(MediaType.APPLICATION_JSON)
    public Response exportPageInfo(@Context HttpServletRequest request, @QueryParam("nextStart") String nextStart,
                                   @QueryParam("workerCount") String workerCount) {
        try {
            // The administrator check runs before either parameter is parsed.
            authValidator.createContext(request)
                    .checkConfluenceAdminStatus();

            // A missing parameter reaches Integer.parseInt as null, which throws
            // NumberFormatException just as text like "abc" does; both cases end in the 400 branch
            // below.
            int nextStartInt = Integer.parseInt(nextStart);
            int workerCountInt = Integer.parseInt(workerCount);
            // nextStart may be 0 but not negative, and at least one worker is required. For
            // example, nextStart=-1 with workerCount=4, or nextStart=10 with workerCount=0, both
            // return 400 with the invalid-parameters message.
            if (nextStartInt < 0 || workerCountInt <= 0) {
                String msg = String.format("Invalid parameters: nextStart=%s, workerCount=%s", nextStart, workerCount);
                HttpMessageEntity errorMsg = new HttpMessageEntity(msg);
                return Response.status(Response.Status.BAD_REQUEST).entity(errorMsg.toJson()).build();
            }
            // The user bound to the current request thread is passed on, so the export part is
            // produced for the caller of this request.
            ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
            return cloudMigrationResource.pageInfoPartExport(confluenceUser, nextStartInt, workerCountInt);

        } catch (NumberFormatException e) {
            String msg = String.format("Invalid number format for nextStart or workerCount: %s, %s", nextStart, workerCount);
            log.error(msg, e);

            HttpMessageEntity errorMsg = new HttpMessageEntity(msg);
            return Response.status(Response.Status.BAD_REQUEST).entity(errorMsg.toJson()).build();
        } catch (AccessDeniedException e) {
            // An AccessDeniedException thrown anywhere in the try block becomes a 403 that carries
            // the exception's own message.
            log.warn("Access denied for resource /cloud-migration/page-info/export", e);

            HttpMessageEntity errorMsg = new HttpMessageEntity(e.getMessage());
            return Response.status(Response.Status.FORBIDDEN).entity(errorMsg.toJson()).build();
        } catch (Exception e) {
            // This catch follows the two specific ones, so only other exceptions reach it. The
            // reply carries a fixed message, while the details go only to the log.
            String msg = "Unexpected error exporting page info for cloud migration";
            log.error(msg, e);

            HttpMessageEntity errorMsg = new HttpMessageEntity(msg);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorMsg.toJson()).build();
        }
    }
}
