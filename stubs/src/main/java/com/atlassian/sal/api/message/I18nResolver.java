// Stand-in for Atlassian SAL's API (not Atlassian code): the texts of the apps' i18n .properties files.
package com.atlassian.sal.api.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class I18nResolver {

    private final Properties texts = new Properties();

    /** Adds the keys of a classpath .properties file (read as UTF-8). */
    public void addResource(ClassLoader classLoader, String resource) {
        try (InputStream in = classLoader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No i18n resource " + resource);
            }
            // Unlike SAL's PluginSettings, this one accepts any value type; SAL throws for
            // anything but a String, List, Map or Properties.
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of the key, or the key itself when no file has it. */
    public String getText(String key) {
        // Unlike SAL's getText overloads, this takes no message arguments, so any placeholders
        // stay as written.
        return texts.getProperty(key, key);
    }
}
