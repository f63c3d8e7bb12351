package de.prilavik.confluence.enterprisecore.model;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bpmnlint rules the modeler checks, each with its level.
 */
public class LinterConfigModel {

    /** The levels a rule can have. */
    public static final List<String> LEVELS = Arrays.asList("off", "warn", "error");

    /**
     * @return a new map of every rule with its default level
     */
    public static Map<String, String> getDefaultConfig() {
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("label-required", "error");
        defaults.put("no-disconnected", "error");
        defaults.put("start-event-required", "error");
        defaults.put("end-event-required", "error");
        defaults.put("fake-join", "warn");
        defaults.put("no-implicit-split", "error");
        defaults.put("superfluous-gateway", "warn");
        defaults.put("no-duplicate-sequence-flows", "error");
        return defaults;
    }
}
