/*
 * Renders an enterprise diagram macro according to the conversion context's output type. For
 * "display" and "preview", it renders the given Velocity template with the macro's parameters plus
 * macroId, diagramName, pageId and webResourceKey. Every other output type gets only the diagram's
 * name, HTML-escaped, in a paragraph. The parameter that holds the name is fixed at construction:
 * taken from the plugin's macro name, or passed in directly by a subclass.
 */
package de.prilavik.confluence.enterprisecore.pluginenterprise;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import de.prilavik.confluence.enterprisecore.model.IPluginService;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Renders an enterprise diagram macro: its viewer template on a page or in a preview, a plain paragraph with the
 * diagram's name in other outputs (PDF, Word, mail).
 */
public class EnterpriseMacroService {

    private final String nameParameter;

    public EnterpriseMacroService(IPluginService pluginService) {
        this(pluginService.getMacroName().getNameParameter());
    }

    /**
     * @param nameParameter the macro parameter that holds the diagram's name
     */
    protected EnterpriseMacroService(String nameParameter) {
        this.nameParameter = nameParameter;
    }

    public String execute(String webResourceKey, String templatePath, Map<String, String> parameters,
                          ConversionContext conversionContext) throws MacroExecutionException {
        // A missing name becomes "", which gives "<p></p>" in non-rendered outputs.
        String name = parameters.getOrDefault(nameParameter, "");
        String outputType = conversionContext.getOutputType();
        if (!"display".equals(outputType) && !"preview".equals(outputType)) {
            // Escaping makes a name such as "<b>" appear as literal text instead of markup.
            return "<p>" + StringEscapeUtils.escapeHtml4(name) + "</p>";
        }
        // A page is required only for rendered outputs, because the template needs its id.
        if (conversionContext.getEntity() == null) {
            throw new MacroExecutionException("The diagram macro needs a page.");
        }
        Map<String, Object> context = MacroUtils.defaultVelocityContext();
        // The macro parameters go in first, so the four keys put below override any parameter of
        // the same name.
        context.putAll(parameters);
        MacroDefinition macro = (MacroDefinition) conversionContext.getProperty("macroDefinition");
        // macroId is "" when the context holds no macro definition or the definition has no id.
        context.put("macroId", macro != null && macro.getMacroId().isDefined() ? macro.getMacroId().get().getId() : "");
        context.put("diagramName", name);
        context.put("pageId", conversionContext.getEntity().getIdAsString());
        context.put("webResourceKey", webResourceKey);
        return VelocityUtils.getRenderedTemplate(templatePath, context);
    }
}
