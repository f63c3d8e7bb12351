/*
 * Keeps the spaces enabled for the app through EnabledSpaceService. A space can only be added if
 * SpaceManager knows its key, and adding a space that is already enabled returns the stored entry
 * unchanged.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import de.prilavik.confluence.enterprisecore.ao.EnabledSpace;
import de.prilavik.confluence.enterprisecore.model.SpaceAccessModel;
import de.prilavik.confluence.enterprisecore.service.EnabledSpaceService;
import de.prilavik.confluence.enterprisecore.service.SerializationService;

import jakarta.ws.rs.core.Response;

import java.time.LocalDate;
import java.util.stream.Collectors;

/**
 * The whitelist of spaces, stored through {@link EnabledSpaceService}.
 */
public class SpaceAccessResource {

    private final EnabledSpaceService enabledSpaceService;
    private final SpaceManager spaceManager;
    private final SerializationService serializationService;

    public SpaceAccessResource(EnabledSpaceService enabledSpaceService, SpaceManager spaceManager,
                               SerializationService serializationService) {
        this.enabledSpaceService = enabledSpaceService;
        this.spaceManager = spaceManager;
        this.serializationService = serializationService;
    }

    public Response getAllWhitelistedSpaces() {
        // Each stored entry is copied into a SpaceAccessModel with its key, name and date.
        return serializationService.serialize(enabledSpaceService.all().stream()
                .map(space -> new SpaceAccessModel(space.getKey(), space.getName(), space.getDate()))
                .collect(Collectors.toList()));
    }

    public Response isSpaceInWhitelistedSpaces(String spaceKey) {
        // Answers a JSON true when an entry is stored for the key.
        return serializationService.serialize(enabledSpaceService.get(spaceKey) != null);
    }

    public Response addSpaceToWhitelist(SpaceAccessModel model) {
        // A null model is treated like an unknown key and answers 404.
        Space space = model == null ? null : spaceManager.getSpace(model.getKey());
        if (space == null) {
            return serializationService.serialize("Space not found.", Response.Status.NOT_FOUND);
        }
        // Adding is idempotent: an existing entry keeps its original name and date, and nothing is
        // added again.
        EnabledSpace enabled = enabledSpaceService.get(space.getKey());
        if (enabled == null) {
            // The date is stored as an ISO string such as 2020-01-31, taken from LocalDate.now in
            // the server's default time zone.
            enabled = enabledSpaceService.add(space.getKey(), space.getName(), LocalDate.now().toString());
        }
        return serializationService.serialize(new SpaceAccessModel(enabled.getKey(), enabled.getName(), enabled.getDate()));
    }

    public Response removeSpaceFromWhitelistByKey(String spaceKey) {
        // Answers 204 whether or not the key was stored.
        enabledSpaceService.delete(spaceKey);
        return Response.noContent().build();
    }
}
