/*
 * Exposes two GET endpoints under /migration that hand macro migration to MigrationService. One
 * covers every page holding the source macro and the other a single macro on a given page. A null
 * result from the service becomes 200 OK, and any other string becomes a 404 whose body is that
 * string.
 */
package de.prilavik.confluence.dmnplugin.rest;

import de.prilavik.confluence.dmnplugin.service.MigrationService;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("/migration")
public class Migration {
    private final MigrationService migrationService;

    public Migration(MigrationService migrationService) {
        this.migrationService = migrationService;
    }

    @GET
    @Path("/migrateAllMacros/{toMacro}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response migrateAllMacros(
            @PathParam("toMacro") String toMacro
    ) {
        // A missing path value answers 204 No Content without calling the service.
        if (toMacro == null  ) {
            return Response.status(Status.NO_CONTENT).build();
        }

        String errorMessage = migrationService.migrateAllMacros(toMacro);
        if (errorMessage == null) {
            return Response.status(Status.OK).build();
        }
        return Response.status(Status.NOT_FOUND).entity(errorMessage).build();
    }

    @GET
    @Path("/migrateOneMacro/{pageId}/{macroId}/{toMacro}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response migrateOneMacro(
            @PathParam("pageId") String pageId,
            @PathParam("macroId") String macroId,
            @PathParam("toMacro") String toMacro
    ) {
        if (pageId == null || macroId == null || toMacro == null ) {
            return Response.status(Status.NO_CONTENT).build();
        }

        // If the service throws its FORBIDDEN WebApplicationException for missing edit rights,
        // JAX-RS answers 403 instead of these responses.
        String errorMessage = migrationService.migrateMacro(pageId, macroId, toMacro);
        if (errorMessage == null) {
            return Response.status(Status.OK).build();
        }
        return Response.status(Status.NOT_FOUND).entity(errorMessage).build();
    }
}
