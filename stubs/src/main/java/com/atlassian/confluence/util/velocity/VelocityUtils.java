// Stand-in for Confluence's API (not Atlassian code): renders classpath Velocity templates; references are HTML-escaped unless their name ends in "Html", as in Confluence.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public final class VelocityUtils {

    private static final VelocityEngine ENGINE = createEngine();

    private VelocityUtils() {
    }

    private static VelocityEngine createEngine() {
        Properties properties = new Properties();
        properties.setProperty("resource.loaders", "class");
        properties.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        VelocityEngine engine = new VelocityEngine(properties);
        engine.init();
        return engine;
    }

    public static String getRenderedTemplate(String templatePath, Map<String, Object> contextMap) {
        VelocityContext context = new VelocityContext(contextMap);
        EventCartridge cartridge = new EventCartridge();
        cartridge.addReferenceInsertionEventHandler(new HtmlEscaping());
        cartridge.attachToContext(context);
        Template template = ENGINE.getTemplate(templatePath, "UTF-8");
        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer.toString();
    }

    private static final class HtmlEscaping implements ReferenceInsertionEventHandler {
        @Override
        public Object referenceInsert(Context context, String reference, Object value) {
            // Only the reference name decides here. Confluence also leaves values marked @HtmlSafe
            // unescaped, but this stub still escapes them.
            if (value == null || reference.replaceAll("[^A-Za-z0-9]+$", "").endsWith("Html")) {
                return value;
            }
            return StringEscapeUtils.escapeHtml4(value.toString());
        }
    }
}
