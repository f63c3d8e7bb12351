/*
 * Confluence macro for a process net view. It hands its parameters and conversion context, along
 * with its own web resource key and Velocity template, to ProcessNetMacroService, which returns
 * the HTML.
 */
package de.prilavik.confluence.bpmnpluginenterprise;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import de.prilavik.confluence.enterprisecore.pluginenterprise.ProcessNetMacroService;

import java.util.Map;

import lombok.AllArgsConstructor;

/**
 * Lombok generates a constructor taking just the service; the static constants are not part of it.
 */
@AllArgsConstructor
public class ProcessNetMacro implements Macro {
    private final ProcessNetMacroService processNetMacroService;
    private static final String WEB_RESOURCE_KEY = "de.prilavik.confluence.bpmn-plugin-enterprise.process-net-viewer";
    private static final String TEMPLATE_VM = "gen/bpmn-ent/vm-templates/enterprise-process-net-viewer.vm";
    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // The body is unused here because getBodyType declares none.
        return processNetMacroService.execute(WEB_RESOURCE_KEY, TEMPLATE_VM, parameters, conversionContext);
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
