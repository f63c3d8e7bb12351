/*
 * Gives each request one random nonce. The first Nonce built for a request Base64-encodes 16
 * random bytes, giving 24 characters, and stores the result as a request attribute. Later Nonces
 * of the same request reuse that value.
 */
package de.prilavik.confluence.enterprisecore.model;

import jakarta.servlet.http.HttpServletRequest;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * The Content-Security-Policy nonce of a request: made once per request and kept as a request attribute.
 */
public class Nonce {

    private static final String ATTRIBUTE = Nonce.class.getName();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String value;

    public Nonce(HttpServletRequest request) {
        Object existing = request.getAttribute(ATTRIBUTE);
        if (existing == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            existing = Base64.getEncoder().encodeToString(bytes);
            request.setAttribute(ATTRIBUTE, existing);
        }
        // The cast holds because the attribute is stored here as a String.
        this.value = (String) existing;
    }

    public String getValue() {
        return value;
    }
}
