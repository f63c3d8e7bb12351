/*
 * Confluence macro that renders a block of diagram HTML. It passes its parameters and conversion
 * context, together with a fixed web resource key and Velocity template path, to the shared
 * EnterpriseMacroService.
 */
package de.prilavik.confluence.bpmnpluginenterprise;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import de.prilavik.confluence.enterprisecore.pluginenterprise.EnterpriseMacroService;

import java.util.Map;

import lombok.AllArgsConstructor;

/**
 * Lombok builds a constructor whose only argument is the service, because static constants are
 * skipped.
 */
@AllArgsConstructor
public class BpmnModelerMacro implements Macro {
    private static final String WEB_RESOURCE_KEY = "de.prilavik.confluence.bpmn-plugin-enterprise.viewer";
    private static final String TEMPLATES_DIAGRAM_VIEWER_VM = "gen/bpmn-ent/vm-templates/enterprise-viewer.vm";

    private final EnterpriseMacroService enterpriseMacroService;

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        return enterpriseMacroService.execute(WEB_RESOURCE_KEY, TEMPLATES_DIAGRAM_VIEWER_VM, parameters,
                conversionContext);
    }

    @Override
    public BodyType getBodyType() {
        // No body is accepted, which is why execute ignores its body argument.
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
