// Stand-in for Confluence's API (not Atlassian code): the host's components by name.
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContainerManager {

    private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ContainerManager() {
    }

    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    public static void setComponent(String name, Object component) {
        COMPONENTS.put(name, component);
    }
}
