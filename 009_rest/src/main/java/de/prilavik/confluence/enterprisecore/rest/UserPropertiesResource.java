/*
 * Each update method turns its value into a string, stores it under a fixed UserPropertyEnum key
 * through UserPropertiesService, and echoes the stored string back. Reads and deletes by free key
 * go straight through to the service. The GitHub and GitLab deletes remove the OAuth state and the
 * token together.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.google.gson.Gson;

import de.prilavik.confluence.enterprisecore.model.DateAndTimeModel;
import de.prilavik.confluence.enterprisecore.model.UserPropertyDto;
import de.prilavik.confluence.enterprisecore.model.UserPropertyEnum;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.UserPropertiesService;

import jakarta.ws.rs.core.Response;

/**
 * Reads and writes the properties of the current user.
 */
public class UserPropertiesResource {

    private final UserPropertiesService userPropertiesService;
    private final SerializationService serializationService;

    public UserPropertiesResource(UserPropertiesService userPropertiesService, SerializationService serializationService) {
        this.userPropertiesService = userPropertiesService;
        this.serializationService = serializationService;
    }

    public Response updateShowWelcomeScreen(Boolean value) {
        // String.valueOf turns a null Boolean into the string "null", which is stored as it is.
        return update(UserPropertyEnum.SHOW_WELCOME_SCREEN, String.valueOf(value));
    }

    public Response updateUxInfoScreen(Boolean value) {
        return update(UserPropertyEnum.UX_INFO_SCREEN, String.valueOf(value));
    }

    public Response updateLastNewsSeenDate(DateAndTimeModel value) {
        // Stored as the Gson JSON of the model; a null model becomes the string "null".
        return update(UserPropertyEnum.LAST_NEWS_SEEN_DATE, new Gson().toJson(value));
    }

    public Response updateIsMinimapOpen(Boolean value) {
        return update(UserPropertyEnum.IS_MINIMAP_OPEN, String.valueOf(value));
    }

    public Response updateIsAttributePanelOpen(Boolean value) {
        return update(UserPropertyEnum.IS_ATTRIBUTE_PANEL_OPEN, String.valueOf(value));
    }

    public Response getAnyProperty(String key) {
        // The stored value, possibly null, is wrapped in a UserPropertyDto before it is
        // serialized.
        return serializationService.serialize(new UserPropertyDto<>(userPropertiesService.getProperty(key)));
    }

    public Response deleteAnyProperty(String key) {
        userPropertiesService.deleteProperty(key);
        return Response.noContent().build();
    }

    public Response deleteAllGithubPropertyForUser() {
        // Removes both the pending OAuth state and the stored token, so a later call must start a
        // new login.
        return delete(UserPropertyEnum.GITHUB_OAUTH_STATE, UserPropertyEnum.GITHUB_TOKEN);
    }

    public Response deleteAllGitlabPropertyForUser() {
        return delete(UserPropertyEnum.GITLAB_OAUTH_STATE, UserPropertyEnum.GITLAB_TOKEN);
    }

    private Response delete(UserPropertyEnum... keys) {
        for (UserPropertyEnum key : keys) {
            // Deletes by the enum constant's name, the same string form that deleteAnyProperty
            // takes as its key.
            userPropertiesService.deleteProperty(key.name());
        }
        return Response.noContent().build();
    }

    private Response update(UserPropertyEnum key, String value) {
        userPropertiesService.setProperty(key, value);
        // Echoes the string that was stored, for example "true".
        return serializationService.serialize(new UserPropertyDto<>(value));
    }
}
