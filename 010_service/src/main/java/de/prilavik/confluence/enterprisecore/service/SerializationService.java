package de.prilavik.confluence.enterprisecore.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.springframework.stereotype.Component;

/**
 * Turns objects into JSON responses.
 */
@Component
public class SerializationService {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * @return the object as JSON with status 200
     */
    public Response serialize(Object object) {
        return serialize(object, Response.Status.OK);
    }

    /**
     * @return the object as JSON with the given status
     */
    public Response serialize(Object object, Response.Status status) {
        // A String object is written as a quoted JSON string, so callers get "text" with quotes,
        // not raw text.
        return Response.status(status).entity(gson.toJson(object)).type(MediaType.APPLICATION_JSON).build();
    }
}
