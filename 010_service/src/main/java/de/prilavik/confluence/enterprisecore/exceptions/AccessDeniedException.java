package de.prilavik.confluence.enterprisecore.exceptions;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Thrown when the current user fails an authentication or permission check; JAX-RS answers it with 403 and the message.
 */
public class AccessDeniedException extends WebApplicationException {

    public AccessDeniedException(String message) {
        super(message, Response.status(Response.Status.FORBIDDEN).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
