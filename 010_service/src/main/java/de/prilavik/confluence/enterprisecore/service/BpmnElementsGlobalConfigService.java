package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Which groups of BPMN elements the modeler offers, site-wide and per space: a space's setting of a group falls back to
 * the site-wide one, which falls back to enabled.
 */
@Component
public class BpmnElementsGlobalConfigService {

    /** The BPMN element groups with the element types each holds. */
    public static final Map<String, String[]> GROUPS = new LinkedHashMap<>();

    static {
        GROUPS.put("tasks", new String[] {"bpmn:Task", "bpmn:UserTask", "bpmn:ServiceTask", "bpmn:ScriptTask",
                "bpmn:BusinessRuleTask", "bpmn:SendTask", "bpmn:ReceiveTask", "bpmn:ManualTask"});
        GROUPS.put("gateways", new String[] {"bpmn:ExclusiveGateway", "bpmn:ParallelGateway", "bpmn:InclusiveGateway",
                "bpmn:EventBasedGateway", "bpmn:ComplexGateway"});
        GROUPS.put("events", new String[] {"bpmn:StartEvent", "bpmn:EndEvent", "bpmn:IntermediateCatchEvent",
                "bpmn:IntermediateThrowEvent", "bpmn:BoundaryEvent"});
        GROUPS.put("subprocesses", new String[] {"bpmn:SubProcess", "bpmn:CallActivity", "bpmn:Transaction"});
        GROUPS.put("data", new String[] {"bpmn:DataObjectReference", "bpmn:DataStoreReference"});
        GROUPS.put("participants", new String[] {"bpmn:Participant", "bpmn:Lane"});
        GROUPS.put("artifacts", new String[] {"bpmn:TextAnnotation", "bpmn:Group"});
    }

    private static final Gson GSON = new Gson();

    /**
     * @return the bpmn-js icon class of an element type, e.g. bpmn-icon-user-task for bpmn:UserTask
     */
    public static String iconOf(String elementType) {
        return "bpmn-icon-" + elementType.substring(elementType.indexOf(':') + 1)
                .replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase();
    }

    private final PluginSettingsFactory pluginSettingsFactory;
    private final String settingsKey;

    public BpmnElementsGlobalConfigService(PluginSettingsFactory pluginSettingsFactory, String pluginKey) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.settingsKey = pluginKey + ".bpmnElementsConfig";
    }

    public Map<String, Boolean> getBpmnElementsConfig() {
        return getBpmnElementsConfig(null);
    }

    public void saveBpmnElementsConfig(Map<String, Boolean> config) {
        saveBpmnElementsConfig(null, config);
    }

    public void deleteBpmnElementsConfig(String bpmnElementsGroup) {
        deleteBpmnElementsConfig(null, bpmnElementsGroup);
    }

    /**
     * @return each group with whether it is enabled in the space of the key (null: site-wide)
     */
    Map<String, Boolean> getBpmnElementsConfig(String key) {
        Map<String, Boolean> config = key == null ? new LinkedHashMap<>() : getBpmnElementsConfig(null);
        Map<String, Boolean> stored = stored(key);
        GROUPS.keySet().forEach(group ->
                config.put(group, stored.getOrDefault(group, config.getOrDefault(group, true))));
        return config;
    }

    /**
     * Stores the settings of the known groups the map names.
     */
    void saveBpmnElementsConfig(String key, Map<String, Boolean> config) {
        Map<String, Boolean> stored = stored(key);
        config.forEach((group, enabled) -> {
            if (GROUPS.containsKey(group) && enabled != null) {
                stored.put(group, enabled);
            }
        });
        pluginSettingsFactory.createSettingsForKey(key).put(settingsKey, GSON.toJson(stored));
    }

    /**
     * Drops the setting of the group, which then falls back again.
     */
    void deleteBpmnElementsConfig(String key, String bpmnElementsGroup) {
        Map<String, Boolean> stored = stored(key);
        stored.remove(bpmnElementsGroup);
        pluginSettingsFactory.createSettingsForKey(key).put(settingsKey, GSON.toJson(stored));
    }

    private Map<String, Boolean> stored(String key) {
        PluginSettings settings = pluginSettingsFactory.createSettingsForKey(key);
        Object json = settings.get(settingsKey);
        return json == null ? new LinkedHashMap<>()
                : GSON.fromJson((String) json, new TypeToken<LinkedHashMap<String, Boolean>>() { }.getType());
    }
}
