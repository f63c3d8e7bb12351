// Stand-in for Atlassian SAL's API (not Atlassian code): one set of settings, key to value.
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginSettings {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    /** Stores the value (null removes the key); returns the value it replaces. */
    public Object put(String key, Object value) {
        return value == null ? values.remove(key) : values.put(key, value);
    }

    public Object remove(String key) {
        return values.remove(key);
    }
}
