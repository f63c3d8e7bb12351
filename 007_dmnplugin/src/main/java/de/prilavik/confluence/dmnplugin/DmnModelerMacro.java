/*
 * Renders the DMN table macro: it reads the table name parameter, uses the conversion output type
 * to choose between the viewer and a plain paragraph, and fills a Velocity context that
 * templates/dmntable-viewer.vm turns into HTML. The viewer is rendered in display output, and in
 * preview once a name is set. For the viewer it derives a table id from the name, the page id from
 * the rendered entity and the macro id from the macro definition. Other output types, such as
 * exports, get a translated text line, and macros inside comments get a fixed refusal message.
 */
package de.prilavik.confluence.dmnplugin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.fugue.Option;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see com.atlassian.confluence.macro.Macro
 * @see com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId
 * @see com.atlassian.confluence.xhtml.api.MacroDefinition
 * @see com.atlassian.confluence.content.render.xhtml.ConversionContext
 */
public class DmnModelerMacro implements Macro {
    private static final Logger LOGGER = LoggerFactory.getLogger(DmnModelerMacro.class);
    /**
     * These four names are the keys under which execute puts its values into the Velocity context
     * passed to the viewer template.
     */
    private static final String TABLE_NAME ="dmnTableName";
    private static final String TABLE_ID ="dmnTableId";
    private static final String PAGE_ID ="pageId";
    private static final String MACRO_ID ="macroId";

    public void setI18NResolver(I18nResolver i18nResolver) {
        this.i18nResolver = i18nResolver;
    }
    // Setup method fields
    private I18nResolver i18nResolver;

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        Map<String, Object> context = MacroUtils.defaultVelocityContext();
        // A missing parameter becomes the empty string, so the later length and replace calls
        // never see null.
        final String dmnTableName = StringUtils.defaultString(parameters.get(TABLE_NAME));

        final String outputType = conversionContext.getOutputType();
        final MacroDefinition macroDefinition = (MacroDefinition)conversionContext.getProperty("macroDefinition");

        final Option<MacroId> option = macroDefinition.getMacroId();

        // Stays empty when the definition carries no macro id, because Option.get throws
        // NoSuchElementException for an empty Option and that exception is swallowed.
        String macroId = "";
        try {
            macroId = option.get().getId();
        } catch (NoSuchElementException ignored) {

        }

        // Preview with an empty name is not possible, so it falls through to the replacement text
        // below.
        final boolean isPreviewPossible = "preview".equals(outputType) && dmnTableName.length() > 0;

        // If we dont preview or display this macro, it can be replaced by text in printable formats.
        if (!"display".equals(outputType) && !isPreviewPossible) {
            // How to print this macro when exporting the parent page (e.g. as PDF export).
            final String text = i18nResolver.getText("de.prilavik.confluence.dmn-plugin.vdcp-macro.printreplacement");
            // The translated text is used as a format string, and the table name is HTML-escaped
            // before it goes into the paragraph.
            return "<p>" + String.format(text, StringEscapeUtils.escapeHtml4(dmnTableName)) + "</p>";
        }

        // Each whitespace character becomes an underscore, so "Credit Check" gives "Credit_Check".
        final String dmnTableId = dmnTableName.replaceAll("\\s", "_");
        final ContentEntityObject contentEntityObject = conversionContext.getEntity();
        // We dont allow the diagram macro to render inside comments.
        if (contentEntityObject instanceof Comment) {
            return "<p>[<b>DMN Modeler:</b> Diagrams in comments are not allowed in the DMN plugin.]</p>";
        }

        long pageIdLong = 0;
        try {
            // A null entity makes getId throw NullPointerException, which is logged and turned
            // into a MacroExecutionException.
            pageIdLong = contentEntityObject.getId();
        } catch (NullPointerException exc) {
            LOGGER.error("Exception while trying to get pageId in DmnModelerMacro.java:execute", exc);
            throw new MacroExecutionException("The DMN table macro needs a page.");
        }

        final String pageId = String.valueOf(pageIdLong);

        context.put(TABLE_NAME, dmnTableName);
        context.put(TABLE_ID, dmnTableId);
        context.put(PAGE_ID, pageId);
        context.put(MACRO_ID, macroId);

        return VelocityUtils.getRenderedTemplate("templates/dmntable-viewer.vm", context);
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

}
