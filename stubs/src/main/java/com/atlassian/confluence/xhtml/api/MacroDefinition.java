// Stand-in for Confluence's API (not Atlassian code): one macro of a storage body: its name, id, parameters and body.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.fugue.Option;

import java.util.LinkedHashMap;
import java.util.Map;

public class MacroDefinition {

    private String name;
    private Option<MacroId> macroId;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String bodyText;

    public MacroDefinition(String name, String macroId, Map<String, String> parameters, String bodyText) {
        this.name = name;
        this.macroId = macroId == null ? Option.none() : Option.some(MacroId.fromString(macroId));
        this.parameters.putAll(parameters);
        this.bodyText = bodyText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Option<MacroId> getMacroId() {
        return macroId;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Map<String, Object> getTypedParameters() {
        return new LinkedHashMap<>(parameters);
    }

    public void setTypedParameter(String name, Object value) {
        // This stub keeps a typed value only as its string, so getTypedParameters returns strings
        // rather than the objects that were set, unlike Confluence, which keeps the typed values.
        parameters.put(name, value == null ? null : value.toString());
    }

    public String getBodyText() {
        return bodyText;
    }
}
