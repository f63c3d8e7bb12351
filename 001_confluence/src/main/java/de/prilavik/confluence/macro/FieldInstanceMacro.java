/*
 * Confluence macro that turns a field instance's JSON value into the renderer's table output. It
 * prefers the stored FieldInstance row and otherwise uses the encoded value kept in the macro's
 * own fallback parameter, which MacroUpdaterFactory writes.
 */
package de.prilavik.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.json.jsonorg.JSONObject;

import de.prilavik.confluence.ao.FieldInstance;
import de.prilavik.confluence.model.MacroParamsEnum;
import de.prilavik.confluence.service.EncodingService;
import de.prilavik.confluence.service.FieldDefinitionService;
import de.prilavik.confluence.service.FieldInstancePdfRenderer;

import java.util.Map;

/**
 * The field instance macro (managed-data-field-macro): renders the instance's values as a table through
 * {@link FieldInstancePdfRenderer}, from the stored instance or else from the macro's fallback value.
 */
public class FieldInstanceMacro implements Macro {

    private final FieldDefinitionService fieldDefinitionService;
    private final FieldInstancePdfRenderer fieldInstancePdfRenderer;

    public FieldInstanceMacro(final FieldDefinitionService fieldDefinitionService, final FieldInstancePdfRenderer fieldInstancePdfRenderer) {
        this.fieldDefinitionService = fieldDefinitionService;
        this.fieldInstancePdfRenderer = fieldInstancePdfRenderer;
    }

    @Override
    public String execute(final Map<String, String> parameters, final String body, final ConversionContext context)
            throws MacroExecutionException {
        final FieldInstance instance = fieldDefinitionService.getFieldInstanceVcfcpInstanceId(
                parameters.get(MacroParamsEnum.INSTANCE_ID.asString()));
        final String fallbackValue = parameters.get(MacroParamsEnum.FALLBACK_VALUE.asString());
        // The stored value wins; the fallback parameter is used only when no instance row is
        // found, and it is decoded because MacroUpdaterFactory stores it with the encode mode of
        // customStringEncoding.
        final String value = instance != null ? instance.getValue()
                : fallbackValue != null ? EncodingService.customStringEncoding("decode", fallbackValue) : null;
        // When neither source gives a value, rendering fails with a MacroExecutionException
        // instead of parsing null.
        if (value == null) {
            throw new MacroExecutionException("No value for field instance " + parameters.get(MacroParamsEnum.INSTANCE_ID.asString()));
        }
        // The value must be a JSON object with a top-level dataAttributes array, and only that
        // array reaches the renderer.
        return fieldInstancePdfRenderer.renderFieldInstancePdf(new JSONObject(value).getJSONArray("dataAttributes"));
    }

    /**
     * The macro has no body, so all of its input comes from parameters.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
