package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.prilavik.confluence.enterprisecore.model.BpmnElementAttributeEnum;
import de.prilavik.confluence.enterprisecore.model.GenericKeyValueModel;
import de.prilavik.confluence.enterprisecore.model.LinterConfigModel;
import de.prilavik.confluence.enterprisecore.model.MdfMapSpaceConfigModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * The BPMN app's configuration of a space, kept as JSON in the space's plugin settings: the BPMN element groups
 * (through {@link BpmnElementsGlobalConfigService}), the linter rule levels, the mappings of BPMN elements to Managed
 * Data Fields and the version of the Camunda properties panel.
 */
@Component
public class SpaceConfigurationService {

    /** The Camunda properties panel versions; the first is the default. */
    public static final List<String> CAMUNDA_PANEL_VERSIONS = List.of("7", "8");

    private static final Gson GSON = new Gson();
    private static final String LINTER = ".linterConfig";
    private static final String MDF_MAP = ".mdfMap";
    private static final String CAMUNDA_PANEL_VERSION = ".camundaPanelVersion";

    private final PluginSettingsFactory pluginSettingsFactory;
    private final String pluginKey;
    private final BpmnElementsGlobalConfigService bpmnElementsGlobalConfigService;

    public SpaceConfigurationService(PluginSettingsFactory pluginSettingsFactory, String pluginKey,
                                     BpmnElementsGlobalConfigService bpmnElementsGlobalConfigService) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.pluginKey = pluginKey;
        this.bpmnElementsGlobalConfigService = bpmnElementsGlobalConfigService;
    }

    /**
     * @return each BPMN element group with whether it is enabled in the space (else site-wide, else enabled)
     */
    public Map<String, Boolean> getBpmnElementsConfig(String spaceKey) {
        return bpmnElementsGlobalConfigService.getBpmnElementsConfig(spaceKey);
    }

    public void saveBpmnElementsConfig(String spaceKey, Map<String, Boolean> config) {
        bpmnElementsGlobalConfigService.saveBpmnElementsConfig(spaceKey, config);
    }

    public void deleteBpmnElementsConfig(String spaceKey, String bpmnElementsGroup) {
        bpmnElementsGlobalConfigService.deleteBpmnElementsConfig(spaceKey, bpmnElementsGroup);
    }

    /**
     * @return every linter rule with its level in the space, the default where the space sets none
     */
    public Map<String, String> getLinterConfig(String spaceKey) {
        Map<String, String> config = LinterConfigModel.getDefaultConfig();
        config.putAll(linterLevels(spaceKey));
        return config;
    }

    /**
     * Sets the levels of the rules the map names.
     *
     * @return the space's full linter config
     * @throws IllegalArgumentException for an unknown rule or level; then nothing is stored
     */
    public Map<String, String> saveLinterConfig(String spaceKey, Map<String, String> config) {
        Map<String, String> levels = linterLevels(spaceKey);
        config.forEach((rule, level) -> {
            if (!LinterConfigModel.getDefaultConfig().containsKey(rule) || !LinterConfigModel.LEVELS.contains(level)) {
                throw new IllegalArgumentException("Unknown linter rule or level: " + rule + " " + level);
            }
            levels.put(rule, level);
        });
        write(spaceKey, LINTER, levels);
        return getLinterConfig(spaceKey);
    }

    public void deleteLinterConfig(String spaceKey) {
        settings(spaceKey).remove(pluginKey + LINTER);
    }

    public List<MdfMapSpaceConfigModel> getAllBpmnMdfMapForSpace(String spaceKey) {
        return read(spaceKey, MDF_MAP, new TypeToken<List<MdfMapSpaceConfigModel>>() { }.getType(), "[]");
    }

    public List<MdfMapSpaceConfigModel> getAllMdfMapsForElementType(String spaceKey, String bpmnElementType) {
        return getAllBpmnMdfMapForSpace(spaceKey).stream()
                .filter(map -> Objects.equals(map.getBpmnElementType(), bpmnElementType)).toList();
    }

    /**
     * Stores the mapping of the element type to the field definition, replacing the space's mapping of both.
     */
    public MdfMapSpaceConfigModel setBpmnMdfMap(String spaceKey, String bpmnElementType, String fieldDefId,
                                                GenericKeyValueModel<BpmnElementAttributeEnum>[] attributeMapping) {
        MdfMapSpaceConfigModel map = new MdfMapSpaceConfigModel(bpmnElementType, fieldDefId, attributeMapping);
        List<MdfMapSpaceConfigModel> maps = mdfMapsWithout(spaceKey, bpmnElementType, fieldDefId);
        maps.add(map);
        write(spaceKey, MDF_MAP, maps);
        return map;
    }

    public void deleteBpmnMdfMap(String spaceKey, String bpmnElementType, String fieldDefId) {
        write(spaceKey, MDF_MAP, mdfMapsWithout(spaceKey, bpmnElementType, fieldDefId));
    }

    /**
     * @return the space's Camunda properties panel version, else the default
     */
    public String getCamundaPanelVersionConfig(String spaceKey) {
        return read(spaceKey, CAMUNDA_PANEL_VERSION, String.class, GSON.toJson(CAMUNDA_PANEL_VERSIONS.get(0)));
    }

    /**
     * Sets the space's version from a JSON request body such as 8 or "8".
     *
     * @throws IllegalArgumentException for an empty body, NoSuchElementException for an unknown version
     */
    public void setCamundaPanelVersionConfig(String spaceKey, String body) {
        String version = GSON.fromJson(body, String.class);
        if (version == null || version.isBlank()) {
            throw new IllegalArgumentException("No Camunda panel version given");
        }
        if (!CAMUNDA_PANEL_VERSIONS.contains(version)) {
            throw new NoSuchElementException("Unknown Camunda panel version: " + version);
        }
        write(spaceKey, CAMUNDA_PANEL_VERSION, version);
    }

    /**
     * Drops the space's version.
     *
     * @return the default version
     */
    public String resetCamundaPanelVersionConfig(String spaceKey) {
        settings(spaceKey).remove(pluginKey + CAMUNDA_PANEL_VERSION);
        return getCamundaPanelVersionConfig(spaceKey);
    }

    private Map<String, String> linterLevels(String spaceKey) {
        return read(spaceKey, LINTER, new TypeToken<Map<String, String>>() { }.getType(), "{}");
    }

    private List<MdfMapSpaceConfigModel> mdfMapsWithout(String spaceKey, String bpmnElementType, String fieldDefId) {
        List<MdfMapSpaceConfigModel> maps = getAllBpmnMdfMapForSpace(spaceKey);
        maps.removeIf(map -> Objects.equals(map.getBpmnElementType(), bpmnElementType)
                && Objects.equals(map.getFieldDefId(), fieldDefId));
        return maps;
    }

    /**
     * @return the stored value of the name, else the one of the JSON given for absent
     */
    private <T> T read(String spaceKey, String name, Type type, String absent) {
        Object json = settings(spaceKey).get(pluginKey + name);
        return GSON.fromJson(json == null ? absent : (String) json, type);
    }

    private void write(String spaceKey, String name, Object value) {
        settings(spaceKey).put(pluginKey + name, GSON.toJson(value));
    }

    private PluginSettings settings(String spaceKey) {
        return pluginSettingsFactory.createSettingsForKey(spaceKey);
    }
}
