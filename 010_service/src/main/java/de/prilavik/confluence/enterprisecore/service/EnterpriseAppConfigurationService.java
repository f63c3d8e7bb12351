/*
 * Keeps each configuration section as JSON in the global plugin settings under
 * "<pluginKey>.<simple class name>", e.g. "key.GeneralConfig". Each getter reads its own key, and
 * each setter overwrites the whole section. The full Config and the single sections are separate
 * entries, so writing one does not change the others.
 */
package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.prilavik.confluence.enterprisecore.rest.AppConfigResource;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Stores the app configuration (the sections of {@link AppConfigResource}) in the app's global plugin settings, as JSON.
 */
@Component
public class EnterpriseAppConfigurationService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final PluginSettings settings;
    private final String pluginKey;

    public EnterpriseAppConfigurationService(PluginSettingsFactory pluginSettingsFactory, String pluginKey) {
        // Created once and global, so the settings do not vary by space.
        this.settings = pluginSettingsFactory.createGlobalSettings();
        this.pluginKey = pluginKey;
    }

    public AppConfigResource.Config getConfig() {
        return read(AppConfigResource.Config.class);
    }

    public void setConfig(AppConfigResource.Config config) {
        write(config);
    }

    public AppConfigResource.GeneralConfig getGeneralConfig() {
        return read(AppConfigResource.GeneralConfig.class);
    }

    public void setGeneralConfig(AppConfigResource.GeneralConfig config) {
        write(config);
    }

    public AppConfigResource.LinkConfig getLinkConfig() {
        return read(AppConfigResource.LinkConfig.class);
    }

    public void setLinkConfig(AppConfigResource.LinkConfig config) {
        write(config);
    }

    public AppConfigResource.ViewConfig getViewConfig() {
        return read(AppConfigResource.ViewConfig.class);
    }

    public void setViewConfig(AppConfigResource.ViewConfig config) {
        write(config);
    }

    /**
     * @return each value of a configuration section by its key, defaults included
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> toMap(Object config) {
        // Jackson turns each property of the section into a map entry by name.
        return MAPPER.convertValue(config, Map.class);
    }

    private <T> T read(Class<T> type) {
        // The key is built from the requested class, so it matches the one write builds only when
        // the same class is stored.
        Object json = settings.get(pluginKey + "." + type.getSimpleName());
        try {
            // A section never written yields a new instance from its public no-argument
            // constructor.
            return json == null ? type.getConstructor().newInstance() : MAPPER.readValue((String) json, type);
        } catch (ReflectiveOperationException | JsonProcessingException e) {
            // Malformed stored JSON or a missing constructor surfaces as this unchecked exception.
            throw new IllegalStateException("Cannot read the stored " + type.getSimpleName(), e);
        }
    }

    private void write(Object config) {
        try {
            // The key uses the runtime class of the object passed, so read finds it only under
            // that exact class name.
            settings.put(pluginKey + "." + config.getClass().getSimpleName(), MAPPER.writeValueAsString(config));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot store the " + config.getClass().getSimpleName(), e);
        }
    }
}
