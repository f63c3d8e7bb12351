/*
 * Serves per-space configuration for the BPMN editor: which element groups are enabled, linter
 * settings, mappings from BPMN element types to field definitions, and a Camunda panel version.
 * Every endpoint first checks that the caller is signed in and holds a permission on the space
 * from the path. Reads need VIEW, most writes need ADMINISTER, and the panel version needs EDIT.
 * Storage is left to SpaceConfigurationService, and SerializationService turns the returned maps,
 * lists or strings into the response. Some writes catch exceptions and map them to bare status
 * codes instead of letting them escape.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.BpmnElementAttributeEnum;
import de.prilavik.confluence.enterprisecore.model.BpmnMdfMappedTypesEnum;
import de.prilavik.confluence.enterprisecore.model.GenericKeyValueModel;
import de.prilavik.confluence.enterprisecore.model.LinterConfigModel;
import de.prilavik.confluence.enterprisecore.model.MdfMapSpaceConfigModel;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.SpaceConfigurationService;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

@Path("/spaceConfig")
@AnonymousSiteAccess
public class SpaceAdminConfigController {

	private final SpaceConfigurationService spaceConfigurationService;
	private final AuthValidator authValidator;
	/**
	 * Turns service results into Response objects. Every read in this class returns through it.
	 */
	private final SerializationService serializationService;

	@Inject
	public SpaceAdminConfigController(SpaceConfigurationService spaceConfigurationService, AuthValidator authValidator,
									  SerializationService serializationService) {
		this.spaceConfigurationService = spaceConfigurationService;
		this.authValidator = authValidator;
		this.serializationService = serializationService;
	}

	/**
	 * REST endpoint to get whether BPMN element groups are enabled/disabled for a
	 * space
	 *
	 * @param request a request context
	 * @return the serialized space configuration entries
	 */
	@GET
	@Path("/{spaceKey}/bpmnElementsConfig")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getBpmnElementsConfig(@Context HttpServletRequest request,
										  @PathParam("spaceKey") String spaceKey) {
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.VIEW);

		// Keys are group names and values their enabled flags, the same shape the save endpoint
		// accepts.
		Map<String, Boolean> bpmnElementsConfigForSpace = spaceConfigurationService.getBpmnElementsConfig(spaceKey);
		return serializationService.serialize(bpmnElementsConfigForSpace);
	}

	/**
	 * REST endpoint to save the BPMN element group configuration for a space
	 *
	 * @param request a request context
	 * @param config  a Map with space configuration entries, mapping from the group
	 *                name to its state (enabled or disabled, as boolean)
	 * @return 'Status ok' if the configuration was saved successfully
	 */
	@POST
	@Path("/{spaceKey}/bpmnElementsConfig")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response saveBpmnElementsConfig(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey,
										   Map<String, Boolean> config) {
		// Writing the group switches needs ADMINISTER on the space, while reading them needs only
		// VIEW.
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.ADMINISTER);

		// Returns a bare 200 with no body. The saved map is not echoed back, unlike the linter
		// save.
		spaceConfigurationService.saveBpmnElementsConfig(spaceKey, config);
		return Response.status(Response.Status.OK).build();
	}
    
    /**
     * REST endpoint to delete the BPMN element group configuration for a specific space and BPMN type
     *
     * @param request a request context
     * @param spaceKey The space key to identify the correct space
     * @param bpmnElementsGroup The group of the bpmn elements whose configuration is deleted
     * @return 'Status ok' if the configuration was deleted successfully
     */
    @DELETE
    @Path("/{spaceKey}/bpmnElementsConfig")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response deleteBpmnElementsConfig(@Context HttpServletRequest request,
                                             @PathParam("spaceKey") String spaceKey,
                                             @QueryParam("bpmnElementsGroup") String bpmnElementsGroup) {
        authValidator.createContext(request)
                .checkAuthentication()
                .checkSpacePermission(spaceKey, Permission.ADMINISTER);

        // The group comes from a query parameter, so a request without it passes null to the
        // service.
        spaceConfigurationService.deleteBpmnElementsConfig(spaceKey, bpmnElementsGroup);
        return Response.status(Response.Status.OK).build();
    }

	/**
	 * Returns the linter settings of the space as string pairs. Readers need only VIEW, while
	 * saving or resetting the settings needs ADMINISTER.
	 */
	@GET
	@Path("/{spaceKey}/linter")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getLinterConfig(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey) {
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.VIEW);

		Map<String, String> linterConfigForSpace = spaceConfigurationService.getLinterConfig(spaceKey);
		return serializationService.serialize(linterConfigForSpace);
	}

	@POST
	@Path("/{spaceKey}/linter")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({ MediaType.APPLICATION_JSON })
	public Response saveLinterConfig(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey,
									 Map<String, String> config) {
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.ADMINISTER);
		// The service returns the stored map, which is echoed back. Any exception turns into an
		// empty 500, so callers get no error detail.
		try {
			Map<String, String> savedConfig = spaceConfigurationService.saveLinterConfig(spaceKey, config);
			return serializationService.serialize(savedConfig);
		} catch (Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	@DELETE
	@Path("/{spaceKey}/linter")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response deleteLinterConfig(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey){
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.ADMINISTER);
		// After the stored settings are removed, the response carries the defaults from
		// LinterConfigModel instead of re-reading the space, so the client can show them at once.
		// A failure in any step yields an empty 500.
		try{
			spaceConfigurationService.deleteLinterConfig(spaceKey);
            Map<String, String> defaulLinterConfig = LinterConfigModel.getDefaultConfig();
            return serializationService.serialize(defaulLinterConfig);
		}
		catch (Exception e){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	/**
	 * Lists every element-to-field mapping stored for the space.
	 */
	@GET
	@Path("/{spaceKey}/mdfMap")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getAllMdfMaps(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey){
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.VIEW);
		List<MdfMapSpaceConfigModel> mdfMappingsForSpace = spaceConfigurationService.getAllBpmnMdfMapForSpace(spaceKey);
		return serializationService.serialize(mdfMappingsForSpace);
	}

        /**
         * Stores one mapping, named by the element type and field definition id from the query,
         * with the attribute list from the body. The resulting mapping is returned serialized.
         */
        @POST
        @Path("/{spaceKey}/mdfMap")
	@Produces({MediaType.APPLICATION_JSON})
        public Response putMdfMap(@Context HttpServletRequest request, @PathParam("spaceKey") String spaceKey,
                                                          @QueryParam("bpmnElementType") String bpmnElementType,
                                                          @QueryParam("fieldDefId") String fieldDefId,
                                                          GenericKeyValueModel<BpmnElementAttributeEnum>[] config) {
                authValidator.createContext(request)
                                .checkAuthentication()
                                .checkSpacePermission(spaceKey, Permission.ADMINISTER);
		// Collects the accepted element keys from BpmnMdfMappedTypesEnum on each call, so a new
		// enum constant widens the check without changes here.
		List<String> enumNames = new ArrayList<>();
		for (BpmnMdfMappedTypesEnum mappedType : BpmnMdfMappedTypesEnum.values()) {
			enumNames.add(mappedType.bpmnElementKey());
		}
                // An element type outside that list, such as one with a typo, ends the request
                // with 422 before the service is called. The fieldDefId is not checked here.
                if (!enumNames.contains(bpmnElementType)) {
                        return Response.status(422).build();
                }

                MdfMapSpaceConfigModel newMdfMapping = spaceConfigurationService.setBpmnMdfMap(spaceKey, bpmnElementType, fieldDefId, config);
                return serializationService.serialize(newMdfMapping);
        }

	/**
	 * The element type from the path is handed to the service as is, without the enum check that
	 * the write applies.
	 */
	@GET
	@Path("/{spaceKey}/mdfMap/{bpmnElementType}")
	@Produces({MediaType.APPLICATION_JSON})
	public Response getAllMdfMapsForElementType(@Context HttpServletRequest request,
												@PathParam("spaceKey") String spaceKey,
												@PathParam("bpmnElementType") String bpmnElementType){
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.VIEW);
		List<MdfMapSpaceConfigModel> mdfMappingsForElementType = spaceConfigurationService.getAllMdfMapsForElementType(spaceKey, bpmnElementType);
		return serializationService.serialize(mdfMappingsForElementType);
	}


	/**
	 * All three keys come from the path. The response is 200 with no body once the service call
	 * returns.
	 */
	@DELETE
	@Path("/{spaceKey}/mdfMap/{bpmnElementType}/{fieldDefId}")
	@Produces({MediaType.APPLICATION_JSON})
	public Response deleteMdfMap(@Context HttpServletRequest request,
								 @PathParam("spaceKey") String spaceKey,
								 @PathParam("bpmnElementType") String bpmnElementType,
								 @PathParam("fieldDefId") String fieldDefId){
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.ADMINISTER);
		spaceConfigurationService.deleteBpmnMdfMap(spaceKey, bpmnElementType, fieldDefId);
		return Response.ok().build();
	}

	/**
	 * Reads the panel version string stored for the space. The panel version endpoints need VIEW
	 * to read and EDIT to change.
	 */
	@GET
	@Path("/{spaceKey}/camundaPanelVersionConfig")
	public Response getCamundaPanelVersionConfig(@Context HttpServletRequest request,
										  @PathParam("spaceKey") String spaceKey) {
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.VIEW);

		String camundaPanelVersionForSpace = spaceConfigurationService.getCamundaPanelVersionConfig(spaceKey);
		return serializationService.serialize(camundaPanelVersionForSpace);
	}

	/**
	 * The body is read as a raw String rather than parsed into a model. Changing it needs EDIT,
	 * not the ADMINISTER that the other configuration writes here ask for.
	 */
	@POST
	@Path("/{spaceKey}/camundaPanelVersionConfig")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response setCamundaPanelVersionConfig(@Context HttpServletRequest request,
										 @PathParam("spaceKey") String spaceKey,
										 String camundaPanelVersionConfig) {
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.EDIT);

		// A NoSuchElementException from the service becomes 404, and any other exception becomes
		// 400. The narrower catch must stay first, because Java rejects a subclass catch placed
		// after its superclass.
		try {
			spaceConfigurationService.setCamundaPanelVersionConfig(spaceKey, camundaPanelVersionConfig);
			return Response.status(Response.Status.OK).build();
		} catch (NoSuchElementException e) {
			return Response.status(Response.Status.NOT_FOUND).build();
		} catch (Exception e) {
			return Response.status(Response.Status.BAD_REQUEST).build();
		}
	}

	/**
	 * Resets the version for the space and returns the string the service gives back. Any failure
	 * becomes an empty 400.
	 */
	@DELETE
	@Path("/{spaceKey}/camundaPanelVersionConfig")
	public Response resetCamundaPanelVersionConfig(@Context HttpServletRequest request,
										  @PathParam("spaceKey") String spaceKey) {
		authValidator.createContext(request)
				.checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.EDIT);

		try {
			String camundaPanelVersionForSpace = spaceConfigurationService.resetCamundaPanelVersionConfig(spaceKey);
			return serializationService.serialize(camundaPanelVersionForSpace);
		}
		catch (Exception e){
			return Response.status(Response.Status.BAD_REQUEST).build();
		}
	}
}
