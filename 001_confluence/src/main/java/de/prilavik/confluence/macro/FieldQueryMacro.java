/*
 * Confluence macro that hands its whole macro definition to FieldQueryPdfRenderer and returns the
 * renderer's output unchanged.
 */
package de.prilavik.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import de.prilavik.confluence.service.FieldQueryPdfRenderer;

import java.util.Map;

/**
 * The field query macro (managed-data-field-query-macro): renders the matching field instances as a table through
 * {@link FieldQueryPdfRenderer}.
 */
public class FieldQueryMacro implements Macro {

    private final FieldQueryPdfRenderer fieldQueryPdfRenderer;

    public FieldQueryMacro(final FieldQueryPdfRenderer fieldQueryPdfRenderer) {
        this.fieldQueryPdfRenderer = fieldQueryPdfRenderer;
    }

    @Override
    public String execute(final Map<String, String> parameters, final String body, final ConversionContext context)
            throws MacroExecutionException {
        // The parameters map and the body are not used. The renderer receives the MacroDefinition
        // taken from the context property named macroDefinition, and a property holding another
        // type fails the cast with a ClassCastException.
        return fieldQueryPdfRenderer.getPDFRenderOutput((MacroDefinition) context.getProperty("macroDefinition"));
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
