/*
 * Exposes field instances over JAX-RS under /fieldinstances. Each request is handed to
 * FieldDefinitionService, and the result is turned into JSON with one shared Gson instance.
 * Service calls that return entities are converted to FieldInstanceModel through the service
 * before serialising. Gson reads fields reflectively, so the response keys come from the model's
 * field names, not its Jackson annotations. A null from the service maps to a status that differs
 * per endpoint: 204, 404 or 409. Only the wipe-all endpoint checks a permission itself. The GET
 * endpoints carry @AnonymousAllowed and the write endpoints do not.
 */
package de.prilavik.confluence.rest;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.gson.Gson;

import de.prilavik.confluence.ao.FieldInstance;
import de.prilavik.confluence.service.FieldDefinitionService;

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
@Path(FieldInstanceResource.PATH)
public class FieldInstanceResource {

    /**
     * Base path, with the sub-paths below relative to it. In JAX-RS matching, literal segments
     * such as /all, /health and /update outrank the /{macroid} templates. So a macro id spelled
     * like one of those words is never routed to the template methods.
     */
    public static final String PATH = "/fieldinstances";
    /**
     * Gson is thread-safe, so one static instance serves all concurrent requests.
     */
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LoggerFactory.getLogger(FieldInstanceResource.class);
    /**
     * Injected service that does all lookups, writes and entity-to-model conversion. The resource
     * itself keeps no per-request state.
     */
    private final FieldDefinitionService fieldDefinitionService;
    /**
     * Used only by deleteAllFieldInstances for its administrator check.
     */
    private final PermissionManager permissionManager;

    @Inject
    public FieldInstanceResource(final FieldDefinitionService fieldDefinitionService, final PermissionManager permissionManager) {
        this.fieldDefinitionService = fieldDefinitionService;
        this.permissionManager = permissionManager;
    }

    @GET
    @Produces("application/json; charset=utf-8")
    @Path("/all")
    @AnonymousAllowed
    public Response getAllFieldInstances() {
        List<FieldInstanceModel> fieldInstanceModels = fieldDefinitionService.getAllFieldInstances();
        // Null means the service produced no list and becomes 204 with no body. An empty list is
        // still 200 with the body [].
        if (fieldInstanceModels == null) {
            return Response.status(Response.Status.NO_CONTENT).build();
        }
        String json = GSON.toJson(fieldInstanceModels);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @GET
    @Produces("application/json; charset=utf-8")
    @Path("/getInstancesOfPage/{pageId}")
    @AnonymousAllowed
    public Response getAllFieldInstancesOfPageId(@PathParam("pageId") String pageId) {
        // pageId goes to the service unchecked. A null result maps to 204 as in
        // getAllFieldInstances.
        List<FieldInstanceModel> fieldInstanceModels = fieldDefinitionService.getAllFieldInstancesOfPageId(pageId);
        if (fieldInstanceModels == null) {
            return Response.status(Response.Status.NO_CONTENT).build();
        }
        String json = GSON.toJson(fieldInstanceModels);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @POST
    @Produces("application/json; charset=utf-8")
    @Consumes("application/json; charset=utf-8")
    @Path("/update")
    public Response addOrUpdateFieldInstance(final FieldInstanceModel newFieldInstance) {
        // A missing body is answered with 409 before the service is touched.
        if (newFieldInstance == null) {
            return Response.status(Response.Status.CONFLICT).build();
        }
        // The stored entity is converted back, so the response reflects what the service returned,
        // not the request as sent. Success is always 201, whether the call added or updated.
        FieldInstance createdFieldInstance = fieldDefinitionService.addOrUpdateFieldInstance(newFieldInstance);
        FieldInstanceModel result = fieldDefinitionService.convertFieldInstanceEntityToModel(createdFieldInstance);
        String json = GSON.toJson(result);
        return Response.status(Response.Status.CREATED).entity(json).build();
    }

    @GET
    @Produces("application/json; charset=utf-8")
    @Path("/{macroid}")
    @AnonymousAllowed
    public Response getFieldInstanceByMacroId(@PathParam("macroid") String macroid) {
        // Null guard answers 400. An unknown macroid gets 404 with a text body naming it.
        if (macroid == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        FieldInstance fieldInstance = fieldDefinitionService.getFieldInstanceByMacroId(macroid);
        if (fieldInstance == null) {
            return Response.status(Response.Status.NOT_FOUND).entity("field instance with macroid " + macroid + " does not exist").build();
        }
        FieldInstanceModel result = fieldDefinitionService.convertFieldInstanceEntityToModel(fieldInstance);
        String json = GSON.toJson(result);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @PUT
    @Produces("application/json; charset=utf-8")
    @Path("/setMacroId/{vcfcpInstanceId}/{macroid}")
    public Response setMacroIdByInstanceId(@PathParam("vcfcpInstanceId") String vcfcpInstanceId, @PathParam("macroid") String macroid) {
        // The service is given both ids. A null result is reported as 404, with a message treating
        // it as no instance matching vcfcpInstanceId and quoting both values.
        FieldInstance fieldInstanceEntity = fieldDefinitionService.setMacroIdOfFieldInstanceByVcfcpInstanceId(vcfcpInstanceId, macroid);
        if (fieldInstanceEntity == null) {
            return Response.status(Response.Status.NOT_FOUND).entity("Could not find field instance with vcfcpInstanceId " + vcfcpInstanceId + ". Given macroid: " + macroid).build();
        }
        FieldInstanceModel fieldInstanceModel = fieldDefinitionService.convertFieldInstanceEntityToModel(fieldInstanceEntity);
        String json = GSON.toJson(fieldInstanceModel);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @GET
    @Produces("application/json; charset=utf-8")
    @Path("/vcfcpInstanceId/{vcfcpInstanceId}")
    @AnonymousAllowed
    public Response getFieldInstanceByInstanceId(@PathParam("vcfcpInstanceId") String vcfcpInstanceId) {
        if (vcfcpInstanceId == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("no vcfcpInstanceId was given").build();
        }
        FieldInstance fieldInstance = fieldDefinitionService.getFieldInstanceVcfcpInstanceId(vcfcpInstanceId);
        // Unlike the macroid lookup, a missing instance here yields 204 rather than 404.
        if (fieldInstance == null) {
            return Response.status(Response.Status.NO_CONTENT).build();
        }
        FieldInstanceModel result = fieldDefinitionService.convertFieldInstanceEntityToModel(fieldInstance);
        String json = GSON.toJson(result);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @GET
    @Produces("application/json; charset=utf-8")
    @Path("/vcfcpDefinitionId/{vcfcpDefinitionId}")
    @AnonymousAllowed
    public Response getFieldInstancesByDefinitionId(@PathParam("vcfcpDefinitionId") String vcfcpDefinitionId) {
        if (vcfcpDefinitionId == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("no vcfcpDefinitionId was given").build();
        }
        List<FieldInstanceModel> fieldInstances = fieldDefinitionService.getAllFieldInstancesOfDefinitionId(vcfcpDefinitionId);
        // Here a null list is reported as 409 with an error text, while an empty list still
        // serialises to [].
        if (fieldInstances == null) {
            return Response.status(Response.Status.CONFLICT).entity("Error while trying to get field instances by their field definition id.").build();
        }
        String json = GSON.toJson(fieldInstances);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @POST
    @Consumes("application/json; charset=utf-8")
    @Produces("application/json; charset=utf-8")
    @Path("/{macroid}")
    public Response updateValueOfInstanceByMacroId(@PathParam("macroid") String macroid, String value) {
        // The raw request body string goes to the service as the new value, unparsed by this
        // method. A null entity becomes 409.
        FieldInstance fieldInstanceEntity = fieldDefinitionService.updateSelectedValuesOfFieldInstanceByMacroId(macroid, value);
        if (fieldInstanceEntity == null) {
            return Response.status(Response.Status.CONFLICT).entity("Error updating value of field instance (given macroId: " + macroid).build();
        }
        FieldInstanceModel updatedFieldInstanceModel = fieldDefinitionService.convertFieldInstanceEntityToModel(fieldInstanceEntity);
        String json = GSON.toJson(updatedFieldInstanceModel);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    @DELETE
    @Path("/delete/{macroid}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteFieldInstanceByMacroId(@PathParam("macroid") String macroid) {
        // Returns 200 once the call returns. Exceptions are not caught here, unlike in the
        // instanceId variant below.
        fieldDefinitionService.deleteFieldInstanceByMacroId(macroid);
        return Response.status(Response.Status.OK).build();
    }

    @DELETE
    @Path("/delete/instanceId/{instanceId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteFieldInstanceByInstanceId(@PathParam("instanceId") String instanceId) {
        try {
            fieldDefinitionService.deleteFieldInstanceByInstanceId(instanceId);
            return Response.status(Response.Status.OK).build();
        } catch (Exception e) {
            // Any exception thrown by the service becomes 409, with the exception's toString text
            // in the body.
            return Response.status(Response.Status.CONFLICT).entity("error deleting instance " + e.toString()).build();
        }
    }

    @DELETE
    @Path("/delete/wipeAllInstances")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteAllFieldInstances() {
        // The administrator check runs before any deletion, so a non-administrator gets 403 and
        // nothing is removed.
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            fieldDefinitionService.deleteAllFieldInstances();
            return Response.status(Response.Status.OK).build();
        } catch (Exception e) {
            return Response.status(Response.Status.CONFLICT).entity("error deleting ALL instances " + e.toString()).build();
        }
    }

    @GET
    @Path("/health")
    @AnonymousAllowed
    @Produces(MediaType.APPLICATION_JSON)
    public Response health() {
        // Touches no service or permission, so a reply shows only that the resource is deployed
        // and reachable.
        return Response.ok("ok").build();
    }
}
