// Stand-in for Confluence's API (not Atlassian code): the default Velocity context of a macro.
package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {

    private MacroUtils() {
    }

    public static Map<String, Object> defaultVelocityContext() {
        Map<String, Object> context = new HashMap<>();
        context.put("remoteUser", AuthenticatedUserThreadLocal.get());
        return context;
    }
}
