/*
 * Renders a macro showing a named CMMN diagram. On display, or on preview when a name is given, it
 * derives a diagram id from the name and takes the page id from the page context. It then renders
 * the viewer Velocity template with these three values. Other output types get a localized
 * paragraph quoting the HTML-escaped name, and macros inside comments get a fixed notice instead.
 */
package de.prilavik.confluence.cmmnplugin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Displays a CMMN modeling element.
 */
public class CmmnModelerMacro implements Macro
{

    private static final String DIAGRAM_NAME = "cmmnDiagramName";
    private static final String DIAGRAM_ID = "cmmnDiagramId";
    private static final String PAGE_ID = "pageId";

    /**
     * Used only for the replacement text, so it must be injected before non-display output is
     * rendered.
     */
    private I18nResolver i18nResolver;

    public void setI18NResolver(I18nResolver i18nResolver)
    {
        this.i18nResolver = i18nResolver;
    }

    @Override
    public String execute(final Map<String, String> parameters, final String body, final ConversionContext context)
        throws MacroExecutionException
    {
        final Map<String, Object> macroContext = MacroUtils.defaultVelocityContext();
        // A missing name becomes "", which blocks preview but not display.
        final String cmmnDiagramName = StringUtils.defaultString(parameters.get(DIAGRAM_NAME));

        final String outputType = context.getOutputType();

        final boolean isPreviewPossible = "preview".equals(outputType) && cmmnDiagramName.length() > 0;

        // For example, "pdf" gives the replacement, "preview" with an empty name gives the
        // replacement, and "display" renders even with an empty name.
        if(!"display".equals(outputType) && !isPreviewPossible)
        {
            final String printReplacement = i18nResolver.getText("de.prilavik.confluence.cmmn-plugin.vccp-macro.printreplacement");
            return "<p>" + String.format(printReplacement, StringEscapeUtils.escapeHtml4(cmmnDiagramName)) + "</p>";
        }

        // Every whitespace character becomes an underscore, so "Claim Case 1" becomes
        // "Claim_Case_1".
        final String cmmnDiagramId = cmmnDiagramName.replaceAll("\\s", "_");

        final ContentEntityObject entity = context.getEntity();
        // This runs after the output-type check, so a comment rendered for non-display output
        // still gets the replacement text.
        if(entity instanceof Comment)
        {
            return "<p>[<b>CMMN Modeler:</b> Diagrams in comments are not allowed in the CMMN plugin.]</p>";
        }

        // The id comes from the page context's entity, not from context.getEntity().
        final String pageId = String.valueOf(context.getPageContext().getEntity().getId());

        macroContext.put(DIAGRAM_NAME, cmmnDiagramName);
        macroContext.put(DIAGRAM_ID, cmmnDiagramId);
        macroContext.put(PAGE_ID, pageId);
        return VelocityUtils.getRenderedTemplate("templates/cmmn-diagram-viewer.vm", macroContext);
    }

    @Override
    public BodyType getBodyType()
    {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType()
    {
        return OutputType.BLOCK;
    }

}
