// Stand-in for Atlassian's plugin API (not Atlassian code): the services the host offers to apps by interface name.
package com.atlassian.plugin.osgi.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OsgiContainerManager {

    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public void addService(String interfaceClassName, Object service) {
        services.put(interfaceClassName, service);
    }

    public ServiceTracker getServiceTracker(String interfaceClassName) {
        return new ServiceTracker(services.get(interfaceClassName));
    }

    /** Tracks one service. */
    public static final class ServiceTracker {
        private final Object service;

        private ServiceTracker(Object service) {
            this.service = service;
        }

        public Object getService() {
            return service;
        }
    }
}
