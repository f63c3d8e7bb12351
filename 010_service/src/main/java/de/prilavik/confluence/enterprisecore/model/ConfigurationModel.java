/*
 * A macro's configuration as an insertion-ordered map of string keys to string values, where
 * booleans are held as the text "true" or "false" and numbers and colours as text as well.
 */
package de.prilavik.confluence.enterprisecore.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration of one diagram macro: configuration key to value.
 */
public class ConfigurationModel extends LinkedHashMap<String, String> {

    /**
     * @return a new map of every configuration key with its default value
     */
    public static Map<String, String> getAllDefaultValues() {
        // A new LinkedHashMap is built on each call, so callers may change it freely, and entries
        // come out in the order they are put here.
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("showDocumentation", "true");
        defaults.put("commentedSaving", "false");
        defaults.put("saveZoomPosition", "false");
        defaults.put("showEmbeddedComments", "true");
        defaults.put("showAnyLinks", "true");
        defaults.put("showConfluencePageLinks", "true");
        defaults.put("showConfluenceAttachmentLinks", "true");
        defaults.put("showExternalContentLinks", "true");
        defaults.put("showBpmnLinks", "true");
        defaults.put("showDmnLinks", "true");
        defaults.put("showMdfInstanceLinks", "true");
        defaults.put("showJiraIssueLinks", "true");
        defaults.put("showBpmnInTab", "true");
        defaults.put("showDmnInTab", "true");
        defaults.put("showJiraIssuesInTab", "true");
        // A CSS hex colour, white by default.
        defaults.put("diagramBackgroundColor", "#ffffff");
        defaults.put("loadImageInViewer", "false");
        defaults.put("showMaximalHeight", "false");
        defaults.put("enableCustomViewerHeight", "false");
        // A height given as digits in a string, like every other value in this map.
        defaults.put("viewerHeight", "500");
        defaults.put("showBpmnJsPanel", "false");
        return defaults;
    }
}
