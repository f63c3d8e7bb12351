/*
 * Stores and reads the node positions of a process net as one JSON list in the global plugin
 * settings. The key is built from the plugin key, the page id and the process net id. A write
 * merges the given nodes into the stored list by node id, and a read returns a slice of that list
 * in stored order.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.prilavik.confluence.enterprisecore.model.ProcessNetNodeModel;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the node positions of each process net on a page in the app's plugin settings.
 */
public class ProcessNetPositionResource {

    private static final Gson GSON = new Gson();

    private final PluginSettings settings;
    private final String keyPrefix;

    public ProcessNetPositionResource(PluginSettingsFactory pluginSettingsFactory, String pluginKey) {
        this.settings = pluginSettingsFactory.createGlobalSettings();
        // With plugin key "p", page 12 and net "n", the settings key is
        // "p.processNetPositions.12.n".
        this.keyPrefix = pluginKey + ".processNetPositions.";
    }

    /**
     * Stores the positions; a node stored before takes its new position.
     */
    public synchronized Response addOrUpdatePositions(Long pageId, String processNetId, List<ProcessNetNodeModel> nodes) {
        Map<String, ProcessNetNodeModel> positions = new LinkedHashMap<>();
        positions(pageId, processNetId).forEach(node -> positions.put(node.getNodeId(), node));
        nodes.forEach(node -> positions.put(node.getNodeId(), node));
        settings.put(keyPrefix + pageId + "." + processNetId, GSON.toJson(positions.values()));
        return Response.noContent().build();
    }

    /**
     * @return the positions from start (null: the first), at most limit of them (null: all)
     */
    public Response getPositions(Long pageId, String processNetId, Integer start, Integer limit) {
        List<ProcessNetNodeModel> positions = positions(pageId, processNetId);
        // With 4 stored nodes, start null and limit 2 give from 0 and subList(0, 2). Start 3 with
        // limit 5 gives subList(3, min(4, 8)) = subList(3, 4). A negative start or limit acts as
        // 0.
        int from = Math.min(start == null ? 0 : Math.max(0, start), positions.size());
        return Response.ok(positions.subList(from, limit == null ? positions.size()
                        : Math.min(positions.size(), from + Math.max(0, limit))),
                MediaType.APPLICATION_JSON).build();
    }

    private List<ProcessNetNodeModel> positions(Long pageId, String processNetId) {
        Object json = settings.get(keyPrefix + pageId + "." + processNetId);
        // A key never written yields an empty list, so the first write merges into nothing and a
        // read returns [].
        return json == null ? new ArrayList<>()
                : GSON.fromJson((String) json, new TypeToken<List<ProcessNetNodeModel>>() { }.getType());
    }
}
