// Stand-in for Confluence's API (not Atlassian code): string properties of content objects, held in memory.
package com.atlassian.confluence.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentPropertyManager {

    private final Map<Long, Map<String, String>> properties = new ConcurrentHashMap<>();

    public String getStringProperty(ContentEntityObject entity, String key) {
        return properties.getOrDefault(entity.getId(), Map.of()).get(key);
    }

    public void setStringProperty(ContentEntityObject entity, String key, String value) {
        if (value == null) {
            removeProperty(entity, key);
        } else {
            properties.computeIfAbsent(entity.getId(), id -> new ConcurrentHashMap<>()).put(key, value);
        }
    }

    public void removeProperty(ContentEntityObject entity, String key) {
        properties.getOrDefault(entity.getId(), new ConcurrentHashMap<>()).remove(key);
    }
}
