/*
 * Creates MacroDefinitionUpdater callbacks that XhtmlContent applies to each macro in a page body.
 * A static updater refreshes the macros tied to a changed field definition, and an instance method
 * rewrites the parameters of one field instance macro and then saves its page. Both depend on the
 * macros carrying definition-id and instance-id parameters, and the fallback value written here is
 * the one FieldInstanceMacro decodes when the stored instance is missing.
 */
package de.prilavik.confluence.service;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import de.prilavik.confluence.ao.FieldDefinition;
import de.prilavik.confluence.ao.FieldInstance;
import de.prilavik.confluence.model.MacroNamesEnum;
import de.prilavik.confluence.model.MacroParamsEnum;
import de.prilavik.confluence.rest.FieldDefinitionModel;
import de.prilavik.confluence.rest.FieldInstanceModel;

import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the updaters that write field data into the parameters of the field macros on pages.
 */
public class MacroUpdaterFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(MacroUpdaterFactory.class);

    private final PageManager pageManager;
    private final XhtmlContent xhtmlContent;

    public MacroUpdaterFactory(final PageManager pageManager, final XhtmlContent xhtmlContent) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
    }

    /**
     * Adapts a plain function to the updater interface so callers can pass lambdas; each function
     * in this class changes the macro it receives in place and returns that same object.
     */
    public static MacroDefinitionUpdater genericMacroUpdater(final Function<MacroDefinition, MacroDefinition> updaterFunction) {
        return updaterFunction::apply;
    }

    /**
     * Refreshes the definition name of the field macros of the updated definition, and the fallback value of its
     * instance macros with the instance value synced to the new definition.
     */
    public static MacroDefinitionUpdater getFallbackParamUpdater(final FieldDefinitionService fieldDefinitionService,
                                                                 final FieldDefinitionModel newVersion) {
        // The definition is loaded once when the updater is built, not once per macro; a null
        // result makes every matching instance macro keep its old fallback value.
        final FieldDefinition definition = fieldDefinitionService.getFieldDefinitionByDefinitionId(newVersion.getVcfcpDefinitionId());
        return genericMacroUpdater(macroDefinition -> {
            // equals is called on the new id, so a macro without a definition-id parameter (null)
            // is simply returned unchanged.
            if (!newVersion.getVcfcpDefinitionId().equals(macroDefinition.getParameter(MacroParamsEnum.DEFINITION_ID.asString()))) {
                return macroDefinition;
            }
            macroDefinition.setParameter(MacroParamsEnum.DEFINITION_NAME.asString(), newVersion.getName());
            // The name is refreshed on every macro type that has this id, but only the field
            // instance macro gets a fallback value.
            if (MacroNamesEnum.FIELD_INSTANCE_MACRO.equalsString(macroDefinition.getName())) {
                final FieldInstance instance = fieldDefinitionService.getFieldInstanceVcfcpInstanceId(
                        macroDefinition.getParameter(MacroParamsEnum.INSTANCE_ID.asString()));
                if (instance != null && definition != null) {
                    // The instance value is first brought in line with the new definition and then
                    // URL-encoded, with spaces written as %20, so it can be kept as a macro
                    // parameter.
                    final String syncedValue = InstanceValueStringService.syncInstanceValueStringWithDefinition(
                            instance.getValue(), fieldDefinitionService.convertFieldDefinitionEntityToModel(definition));
                    macroDefinition.setParameter(MacroParamsEnum.FALLBACK_VALUE.asString(),
                            EncodingService.customStringEncoding("encode", syncedValue));
                }
            }
            return macroDefinition;
        });
    }

    /**
     * Sets the given parameters on the field instance macro of the model's instance on the model's page and saves the page.
     */
    public void setMacroParametersOfFieldInstanceMacro(final FieldInstanceModel model, final Map<String, String> parameters) {
        // A null page id, or an id with no page behind it, ends the call silently; a non-numeric
        // id throws NumberFormatException from parseLong.
        final Page page = model.getPageid() == null ? null : pageManager.getPage(Long.parseLong(model.getPageid()));
        if (page == null) {
            return;
        }
        try {
            final String body = xhtmlContent.updateMacroDefinitions(page.getBodyAsString(),
                    new DefaultConversionContext(new PageContext(page)), genericMacroUpdater(macroDefinition -> {
                        if (MacroNamesEnum.FIELD_INSTANCE_MACRO.equalsString(macroDefinition.getName())
                                && model.getVcfcpInstanceId().equals(macroDefinition.getParameter(MacroParamsEnum.INSTANCE_ID.asString()))) {
                            // Each given parameter overwrites or adds one macro parameter, while
                            // other parameters and other macros stay as they are.
                            parameters.forEach(macroDefinition::setParameter);
                        }
                        return macroDefinition;
                    }));
            page.setBodyAsString(body);
            // The page is saved without notifications, without events and without a new last
            // modifier, so the rewrite is not reported as a user's edit.
            pageManager.saveContentEntity(page, new DefaultSaveContext.Builder()
                    .suppressNotifications(true)
                    .updateLastModifier(false)
                    .suppressEvents(true)
                    .build());
        } catch (final XhtmlException e) {
            // When the body cannot be processed, the page body is not replaced and nothing is
            // saved; the error is only logged.
            LOGGER.error("Could not update the field instance macro of page " + model.getPageid(), e);
        }
    }
}
