/*
 * Reads, updates and deletes per-user properties under /user. Five PUT endpoints each unwrap the
 * value from a JSON UserPropertyDto and hand it to a dedicated setter. Generic GET and DELETE
 * endpoints address a property by its UserPropertyEnum key, plus a DELETE for all GitLab
 * properties. Everything goes through one UserPropertiesResource that the constructor builds from
 * the injected services. No method here takes the servlet request or builds an auth context.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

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
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/user")
@AnonymousSiteAccess
public class UserPropertiesController {
    /**
     * Owned by this controller: it is created in the constructor rather than injected, so it lives
     * as long as this instance.
     */
    private final UserPropertiesResource userPropertiesResource;

    @Inject
    public UserPropertiesController(final UserPropertiesService userPropertiesService,
                                    final SerializationService serializationService) {
        // Built directly from the two injected services, so changing how it is constructed means
        // changing this line.
        this.userPropertiesResource = new UserPropertiesResource(userPropertiesService, serializationService);
    }

    // Special methods for DMN

    @PUT
    @Path("/setShowWelcomeScreen")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateShowWelcomeScreen(final UserPropertyDto<Boolean> showWelcomeScreen) {
        // Only the DTO's value reaches the resource. The body must be present, since getValue is
        // called on it without a null check.
        return userPropertiesResource.updateShowWelcomeScreen(showWelcomeScreen.getValue());
    }

    @PUT
    @Path("/uxInfoScreen")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateUxInfoScreen(final UserPropertyDto<Boolean> showUxInfoScreen) {
        // The same unwrap-and-forward step as setShowWelcomeScreen, with a Boolean value.
        return userPropertiesResource.updateUxInfoScreen(showUxInfoScreen.getValue());
    }

    @PUT
    @Path("/lastNewsSeenDate")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateLastNewsSeenDate(final UserPropertyDto<DateAndTimeModel> lastNewsSeenDate) {
        // Here the value is a DateAndTimeModel, bound from JSON through the DTO's type parameter.
        return userPropertiesResource.updateLastNewsSeenDate(lastNewsSeenDate.getValue());
    }

    @PUT
    @Path("/isMinimapOpen")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateIsMinimapOpenValue(final UserPropertyDto<Boolean> isMinimapOpen) {
        // The Boolean value is unwrapped and passed to the minimap setter.
        return userPropertiesResource.updateIsMinimapOpen(isMinimapOpen.getValue());
    }

    @PUT
    @Path("/isAttributePanelOpen")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateIsAttributePanelOpenValue(final UserPropertyDto<Boolean> isAttributePanelOpen) {
        // The Boolean value is unwrapped and passed to the attribute panel setter.
        return userPropertiesResource.updateIsAttributePanelOpen(isAttributePanelOpen.getValue());
    }

    // Basic methods for shared

    @DELETE
    @Path("/{userId}/{propertyKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deletePropertyForUser(
            @PathParam("userId") final String userId,
            @PathParam("propertyKey") final UserPropertyEnum propertyKey) {

        // JAX-RS converts the propertyKey segment to UserPropertyEnum, so a segment that matches
        // no constant is rejected before this runs. The enum is then turned back into its string
        // form for the resource.
        return userPropertiesResource.deleteAnyProperty(String.valueOf(propertyKey));
    }

    @DELETE
    @Path("/gitlab")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteAllGitlabPropertyForUser() {
        // /gitlab is a single literal segment, so DELETE /user/gitlab lands here rather than on
        // the two-segment /{userId}/{propertyKey} pattern.
        return userPropertiesResource.deleteAllGitlabPropertyForUser();
    }

    @GET
    @Path("/{userId}/{propertyKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPropertyForUser(
            @PathParam("userId") final String userId,
            @PathParam("propertyKey") final UserPropertyEnum propertyKey) {
        // The same enum conversion and string form as the DELETE above; both share this path and
        // are told apart by the HTTP method.
        return userPropertiesResource.getAnyProperty(String.valueOf(propertyKey));
    }
}
