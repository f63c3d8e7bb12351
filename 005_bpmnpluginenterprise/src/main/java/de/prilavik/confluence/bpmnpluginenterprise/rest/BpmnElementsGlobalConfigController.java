/*
 * Reads and administers the global BPMN element configuration through
 * BpmnElementsGlobalConfigService. Saving and deleting require Confluence administrator status,
 * while reading requires only authentication. Unlike the other controllers here, the responses for
 * writes are built in this class rather than returned by a resource.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.BpmnElementsGlobalConfigService;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Map;

@Path("/bpmnElementsGlobalConfig")
@AnonymousSiteAccess
public class BpmnElementsGlobalConfigController {

    private final AuthValidator authValidator;
    private final BpmnElementsGlobalConfigService bpmnElementsConfigService;

    @Inject
    public BpmnElementsGlobalConfigController(AuthValidator authValidator, BpmnElementsGlobalConfigService bpmnElementsConfigService) {
        this.authValidator = authValidator;
        this.bpmnElementsConfigService = bpmnElementsConfigService;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response saveBpmnElementsConfig(@Context HttpServletRequest request, Map<String, Boolean> config) {
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();

        // The JSON body is bound to a map from string keys to booleans and handed to the service.
        // The reply is an empty 200 whenever the service returns without throwing.
        bpmnElementsConfigService.saveBpmnElementsConfig(config);
        return Response.status(Response.Status.OK).build();
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteBpmnElementsConfig(@Context HttpServletRequest request, @QueryParam("bpmnElementsGroup") String bpmnElementsGroup) {
        authValidator.createContext(request)
                .checkConfluenceAdminStatus();

        // Deletion is scoped by the bpmnElementsGroup query parameter; as with saving, a normal
        // return from the service yields an empty 200.
        bpmnElementsConfigService.deleteBpmnElementsConfig(bpmnElementsGroup);
        return Response.status(Response.Status.OK).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getBpmnElementsConfig(@Context HttpServletRequest request) {
        authValidator.createContext(request)
                .checkAuthentication();

        // The service's result becomes the entity of a 200 response.
        return Response.ok(bpmnElementsConfigService.getBpmnElementsConfig()).build();
    }

}
