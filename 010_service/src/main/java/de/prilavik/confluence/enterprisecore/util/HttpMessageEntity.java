package de.prilavik.confluence.enterprisecore.util;

import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * A message for an HTTP answer, as JSON: {"message": ...}.
 */
public class HttpMessageEntity {

    private final String message;

    public HttpMessageEntity(String message) {
        this.message = message;
    }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(Map.of("message", String.valueOf(message)));
    }
}
