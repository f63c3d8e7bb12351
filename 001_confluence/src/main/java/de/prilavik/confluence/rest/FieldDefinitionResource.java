/*
 * Serves REST endpoints under /fielddefinitions to create, edit, look up, list and delete field
 * definitions. Each endpoint checks its input, calls FieldDefinitionService, and converts the
 * entities it returns into FieldDefinitionModel before serialising them with Gson. Reads allow
 * anonymous access. Add, edit and delete carry no @AnonymousAllowed. Wiping every definition also
 * requires a Confluence administrator, checked through PermissionManager.
 */
package de.prilavik.confluence.rest;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.gson.Gson;

import de.prilavik.confluence.ao.FieldDefinition;
import de.prilavik.confluence.service.FieldDefinitionService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Path(FieldDefinitionResource.PATH)
public class FieldDefinitionResource {

    public static final String PATH = "/fielddefinitions";
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LoggerFactory.getLogger(FieldDefinitionResource.class);
    private final FieldDefinitionService fieldDefinitionService;
    /**
     * Used only by deleteAllDefinitions for its administrator check.
     */
    private final PermissionManager permissionManager;

    @Inject
    public FieldDefinitionResource(FieldDefinitionService fieldDefinitionService, PermissionManager permissionManager) {
        this.fieldDefinitionService = fieldDefinitionService;
        this.permissionManager = permissionManager;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/add")
    public Response addFieldDefinition(FieldDefinitionModel newFieldDefinitionModel) {
        // Checks run in order: missing body, empty name and missing id each give 400, and a name
        // already in use gives 409.
        if (newFieldDefinitionModel == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid JSON format of this field definition").build();
        }
        if (newFieldDefinitionModel.getName() == null || newFieldDefinitionModel.getName().equals(""))
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Field Definition name").build();
        if (newFieldDefinitionModel.getVcfcpDefinitionId() == null)
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Field Definition Id").build();
        // Uniqueness is checked by exact name lookup before anything is written.
        if (fieldDefinitionService.getFieldDefinitionByName(newFieldDefinitionModel.getName()) != null)
            return Response.status(Response.Status.CONFLICT).entity("Field Definition with this name already exists").build();

        // add definition to DB and convert the created entity back to a model
        final FieldDefinition createdFieldDefinitionEntity = fieldDefinitionService.addFieldDefinition(newFieldDefinitionModel);
        // The stored entity is converted back so the response reflects what was saved rather than
        // what was sent.
        final FieldDefinitionModel createdFieldDefinitionModel = fieldDefinitionService.convertFieldDefinitionEntityToModel(createdFieldDefinitionEntity);

        final String json = GSON.toJson(createdFieldDefinitionModel);
        return Response.status(Response.Status.CREATED).entity(json).build();
    }

    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/edit/{definitionId}")
    public Response editFieldDefinition(@PathParam("definitionId") String definitionId, FieldDefinitionModel updatedFieldDefinitionModel) {
        // The path id must match the body id. For example, /edit/vcfcpDefinition1 with a body id
        // of vcfcpDefinition2 gives 400.
        if (definitionId == null || updatedFieldDefinitionModel == null || !definitionId.equals(updatedFieldDefinitionModel.getVcfcpDefinitionId()))
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid definition Id or FieldDefinitionModel").build();

        final FieldDefinition updatedFieldDefinitionEntity = fieldDefinitionService.updateFieldDefinition(updatedFieldDefinitionModel);
        // Per the message, the service returns null when it finds zero or several definitions, and
        // this is answered with 409.
        if (updatedFieldDefinitionEntity == null) {
            return Response.status(Response.Status.CONFLICT).entity("Found none or more than one definitions to update.").build();
        }

        final String json = GSON.toJson(fieldDefinitionService.convertFieldDefinitionEntityToModel(updatedFieldDefinitionEntity));
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{name}")
    @AnonymousAllowed
    public Response getFieldDefinitionByName(@PathParam("name") String name) {
        if (name == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Missing FieldDefinition Name / vcfcpDefinitionId").build();
        }

        FieldDefinition fieldDefinition;
        // The prefix picks the lookup: "vcfcpDefinition42" is looked up as an id, while "Budget"
        // is looked up as a name. Any name that starts with the prefix is also treated as an id.
        if (name.startsWith("vcfcpDefinition")) {
            fieldDefinition = fieldDefinitionService.getFieldDefinitionByDefinitionId(name);
        } else {
            fieldDefinition = fieldDefinitionService.getFieldDefinitionByName(name);
        }

        if (fieldDefinition == null) {
            // A miss returns 204 with no body, not 404.
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            final FieldDefinitionModel result = fieldDefinitionService.convertFieldDefinitionEntityToModel(fieldDefinition);
            final String json = GSON.toJson(result);
            return Response.status(Response.Status.OK).entity(json).build();
        }
    }

    @GET
    @Path("/health")
    @AnonymousAllowed
    @Produces(MediaType.APPLICATION_JSON)
    public Response health() {
        // Returns a fixed "ok" without touching the service.
        return Response.ok("ok").build();
    }


    @GET
    @Path("/all")
    @Produces(MediaType.APPLICATION_JSON)
    @AnonymousAllowed
    public Response getAllFieldDefinitions() {
        final List<FieldDefinition> fieldDefinitionEntities = fieldDefinitionService.getAllFieldDefinitions();
        final List<FieldDefinitionModel> fieldDefinitionModels = new ArrayList<>();
        // Each entity is converted on its own, and the models keep the order in which the service
        // returned the entities.
        for (FieldDefinition entity : fieldDefinitionEntities) {
            fieldDefinitionModels.add(fieldDefinitionService.convertFieldDefinitionEntityToModel(entity));
        }
        final String json = GSON.toJson(fieldDefinitionModels);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @DELETE
    @Path("/delete/{nameOrId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteFieldDefinition(@PathParam("nameOrId") String nameOrId) {
        if (nameOrId == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        fieldDefinitionService.deleteFieldDefinitionByNameOrId(nameOrId);
        // Answers 200 once the service call returns. This method does not check whether anything
        // matched.
        return Response.status(Response.Status.OK).build();
    }

    @DELETE
    @Path("/delete/wipeAllDefinitions/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteAllDefinitions() {
        // Non-administrators get 403 before the service is called.
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            fieldDefinitionService.deleteAllFieldDefinitions();
        } catch (Exception e) {
            return Response.status(Response.Status.CONFLICT).entity("error deleting ALL definitions " + e.toString()).build();
        }
        return Response.status(Response.Status.OK).build();
    }
}
