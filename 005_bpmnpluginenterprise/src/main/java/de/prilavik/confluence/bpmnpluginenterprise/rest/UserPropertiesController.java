/*
 * Reads, updates and deletes per-user settings of the BPMN app, such as screen flags, minimap and
 * attribute panel state, and the last news seen date. It can also drop the GitHub and GitLab
 * property groups as a whole. Each update unwraps the value from a UserPropertyDto body and hands
 * it to the matching UserPropertiesResource method. The generic get and delete routes pass the
 * name of a UserPropertyEnum path segment.
 */
package de.prilavik.confluence.bpmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.DateAndTimeModel;
import de.prilavik.confluence.enterprisecore.model.UserPropertyDto;
import de.prilavik.confluence.enterprisecore.model.UserPropertyEnum;
import de.prilavik.confluence.enterprisecore.rest.UserPropertiesResource;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

@Path("/user")
@AnonymousSiteAccess
public class UserPropertiesController {

    /**
     * The only collaborator. It is built in the constructor and not reassigned.
     */
    private UserPropertiesResource userPropertiesResource;

    @Inject
    public UserPropertiesController(UserPropertiesService userPropertiesService, SerializationService serializationService) {
        // The resource is created here from the two injected services instead of being injected
        // itself, so each controller instance owns its own resource object.
        this.userPropertiesResource = new UserPropertiesResource(userPropertiesService, serializationService);
    }

    @PUT
    @Path("/setShowWelcomeScreen")
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response updateShowWelcomeScreen(UserPropertyDto<Boolean> showWelcomeScreen) {
        // Only the wrapped Boolean is forwarded, and the DTO goes no further.
        return userPropertiesResource.updateShowWelcomeScreen(showWelcomeScreen.getValue());
    }

    @PUT
    @Path("/uxInfoScreen")
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response updateUxInfoScreen (UserPropertyDto<Boolean> showUxInfoScreen) {
        return userPropertiesResource.updateUxInfoScreen(showUxInfoScreen.getValue());
    }

    @PUT
    @Path("/lastNewsSeenDate")
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response updateLastNewsSeenDate (UserPropertyDto<DateAndTimeModel> lastNewsSeenDate) {
        // Here the wrapped value is a DateAndTimeModel rather than a flag.
        return userPropertiesResource.updateLastNewsSeenDate(lastNewsSeenDate.getValue());
    }

    @PUT
    @Path("/isMinimapOpen")
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response updateIsMinimapOpenValue(UserPropertyDto<Boolean> isMinimapOpen) {
        return userPropertiesResource.updateIsMinimapOpen(isMinimapOpen.getValue());
    }

    @PUT
    @Path("/isAttributePanelOpen")
    @Produces({"application/json"})
    @Consumes("application/json")
    public Response updateIsAttributePanelOpenValue(UserPropertyDto<Boolean> isAttributePanelOpen) {
        return userPropertiesResource.updateIsAttributePanelOpen(isAttributePanelOpen.getValue());
    }

    /**
     * The propertyKey segment must name a UserPropertyEnum constant. JAX-RS converts it before the
     * call and rejects a segment it cannot convert with 404.
     */
    @DELETE
    @Path("/{userId}/{propertyKey}")
    @Produces({"application/json"})
    public Response deletePropertyForUser(@PathParam("userId") String userId,@PathParam("propertyKey") UserPropertyEnum propertyKey) {
        // String.valueOf yields the enum's string form, which is the key the resource receives.
        return userPropertiesResource.deleteAnyProperty(String.valueOf(propertyKey));
    }

    /**
     * This route has a single segment, so it never collides with the two-segment
     * /{userId}/{propertyKey} routes.
     */
    @DELETE
    @Path("/github")
    @Produces({"application/json"})
    public Response deleteAllGithubPropertyForUser() {
        return userPropertiesResource.deleteAllGithubPropertyForUser();
    }

    /**
     * Works like the /github route, but for the other property group.
     */
    @DELETE
    @Path("/gitlab")
    @Produces({"application/json"})
    public Response deleteAllGitlabPropertyForUser() {
        return userPropertiesResource.deleteAllGitlabPropertyForUser();
    }

    @GET
    @Path("/{userId}/{propertyKey}")
    @Produces({"application/json"})
    public Response getPropertyForUser(@PathParam("userId") String userId,@PathParam("propertyKey") UserPropertyEnum propertyKey) {
        // Mirrors the delete route above, with the same path and conversion, but reads the
        // property through getAnyProperty.
        return userPropertiesResource.getAnyProperty(String.valueOf(propertyKey));
    }
}
