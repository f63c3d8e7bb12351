// Stand-in for Confluence's API (not Atlassian code): reads and rewrites the ac:structured-macro elements of storage-format bodies.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class XhtmlContent {

    private static final Pattern MACRO = Pattern.compile(
            "<ac:structured-macro\\b([^>]*?)(?:/>|>(.*?)</ac:structured-macro>)", Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)=\"([^\"]*)\"");
    private static final Pattern PARAMETER = Pattern.compile(
            "<ac:parameter\\s+ac:name=\"([^\"]*)\"\\s*(?:/>|>(.*?)</ac:parameter>)", Pattern.DOTALL);
    private static final Pattern BODY = Pattern.compile(
            "<ac:(?:plain-text-body><!\\[CDATA\\[(.*?)]]></ac:plain-text-body|rich-text-body>(.*?)</ac:rich-text-body)>",
            Pattern.DOTALL);

    /** Rewrites every macro of the body through the updater; macros it leaves as they were keep their text. */
    public String updateMacroDefinitions(String body, ConversionContext context, MacroDefinitionUpdater updater)
            throws XhtmlException {
        // The context argument is ignored, and the rewritten text keeps the macro's original body
        // element, so a body the updater changes is not written back, unlike Confluence, which
        // stores the whole updated definition.
        return replaceMacros(body, (text, definition) -> {
            String before = write(definition, text);
            MacroDefinition updated = updater.update(definition);
            String after = write(updated, text);
            return after.equals(before) ? text : after;
        });
    }

    public void handleMacroDefinitions(String body, ConversionContext context, MacroDefinitionHandler handler)
            throws XhtmlException {
        // The context argument is ignored here as well, and the handler sees definitions read by
        // pattern matching on the text.
        replaceMacros(body, (text, definition) -> {
            handler.handle(definition);
            return text;
        });
    }

    /** Replaces each macro element of the body by what the function makes of its text and definition. */
    public String replaceMacros(String body, MacroReplacer replacer) throws XhtmlException {
        if (body == null) {
            throw new XhtmlException("No storage body");
        }
        Matcher matcher = MACRO.matcher(body);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            MacroDefinition definition = read(matcher.group(1), matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacer.replace(matcher.group(), definition)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static MacroDefinition read(String attributes, String inner) throws XhtmlException {
        Map<String, String> attributeMap = new LinkedHashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(attributes);
        while (attribute.find()) {
            attributeMap.put(attribute.group(1), StringEscapeUtils.unescapeXml(attribute.group(2)));
        }
        String name = attributeMap.get("ac:name");
        if (name == null) {
            throw new XhtmlException("A macro without ac:name: " + attributes);
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        String bodyText = "";
        if (inner != null) {
            Matcher parameter = PARAMETER.matcher(inner);
            while (parameter.find()) {
                String value = parameter.group(2) == null ? "" : parameter.group(2);
                parameters.put(StringEscapeUtils.unescapeXml(parameter.group(1)), StringEscapeUtils.unescapeXml(value));
            }
            Matcher body = BODY.matcher(inner);
            if (body.find()) {
                bodyText = body.group(1) != null ? body.group(1) : body.group(2);
            }
        }
        return new MacroDefinition(name, attributeMap.get("ac:macro-id"), parameters, bodyText);
    }

    private static String write(MacroDefinition definition, String originalText) {
        StringBuilder text = new StringBuilder("<ac:structured-macro ac:name=\"")
                .append(StringEscapeUtils.escapeXml10(definition.getName())).append('"');
        if (definition.getMacroId().isDefined()) {
            text.append(" ac:macro-id=\"").append(StringEscapeUtils.escapeXml10(definition.getMacroId().get().getId())).append('"');
        }
        Matcher attribute = ATTRIBUTE.matcher(originalText.substring(0, originalText.indexOf('>')));
        while (attribute.find()) {
            if (!attribute.group(1).equals("ac:name") && !attribute.group(1).equals("ac:macro-id")) {
                text.append(' ').append(attribute.group());
            }
        }
        text.append('>');
        for (Map.Entry<String, String> parameter : definition.getParameters().entrySet()) {
            text.append("<ac:parameter ac:name=\"").append(StringEscapeUtils.escapeXml10(parameter.getKey())).append("\">")
                    .append(StringEscapeUtils.escapeXml10(parameter.getValue() == null ? "" : parameter.getValue()))
                    .append("</ac:parameter>");
        }
        Matcher body = BODY.matcher(originalText);
        if (body.find()) {
            text.append(body.group());
        }
        return text.append("</ac:structured-macro>").toString();
    }

    /** What replaceMacros makes of one macro element. */
    public interface MacroReplacer {
        String replace(String macroText, MacroDefinition definition) throws XhtmlException;
    }
}
