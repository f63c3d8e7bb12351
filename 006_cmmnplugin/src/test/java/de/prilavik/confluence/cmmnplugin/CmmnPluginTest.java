/*
 * Checks how the CMMN plugin renders its macro for each output type and how its editor action
 * responds. Before each test, a host is built from the default site with the plugin installed.
 * Page 70001 is added before HTTP starts, so it can be requested like the site's own pages. All
 * requests are sent as bob.
 */
package de.prilavik.confluence.cmmnplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Page;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.HttpTestClient;
import standin.confluence.Site;

class CmmnPluginTest {

    private Host host;
    private HttpTestClient http;

    @BeforeEach
    void start() throws Exception {
        host = new Host(Site.readDefault());
        host.install(new CmmnPluginStart());
        // Page 70001 holds one macro with a macro id but no diagram parameters. It shows how empty
        // names and ids are rendered.
        host.getPageManager().addPage(new Page(70001, host.getSpaceManager().getSpace("DEMO"), "Unnamed", null,
                "<ac:structured-macro ac:name=\"vccp-macro\" ac:macro-id=\"c-2\"></ac:structured-macro>"));
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    @Test
    void displayAndPreviewShowTheViewerOtherOutputsThePrintReplacement() throws Exception {
        // Both output types must render the viewer for page 65538 with its page and diagram data
        // attributes and its heading.
        for (String outputType : new String[] {"display", "preview"}) {
            String page = http.get("/pages/viewpage.action?pageId=65538&outputType=" + outputType, "bob").body();
            assertTrue(page.contains("data-page-id=\"65538\" data-diagram-id=\"Claim_case\""), page);
            assertTrue(page.contains("<h3 class=\"vccp-diagram-name\">Claim case</h3>"), page);
        }
        String pdf = http.get("/pages/viewpage.action?pageId=65538&outputType=pdf", "bob").body();
        // For pdf output the macro becomes a plain-text paragraph, and no viewer markup remains.
        assertTrue(pdf.contains("<p>[CMMN diagram: Claim case]</p>"), pdf);
        assertFalse(pdf.contains("vccp-diagram-viewer"), pdf);
        // For the parameterless macro, preview output is asserted to give the text replacement
        // with an empty name. Default output gives the viewer with an empty diagram id.
        String unnamedPreview = http.get("/pages/viewpage.action?pageId=70001&outputType=preview", "bob").body();
        assertTrue(unnamedPreview.contains("<p>[CMMN diagram: ]</p>"), unnamedPreview);
        assertTrue(http.get("/pages/viewpage.action?pageId=70001", "bob").body().contains("data-diagram-id=\"\""));
    }

    @Test
    void editorShowsTheDiagramAndTheVendorOrTheErrorView() throws Exception {
        // The editor takes pageId, cmmnDiagramId and cmmnDiagramName. %20 in the name arrives as a
        // space in the heading.
        HttpResponse<String> editor = http.get(CmmnPluginStart.EDITOR_ACTION
                + "?pageId=65538&cmmnDiagramId=Claim_case&cmmnDiagramName=Claim%20case", "bob");
        assertEquals(200, editor.statusCode());
        assertTrue(editor.body().contains("<h1>Claim case</h1>"), editor.body());
        assertTrue(editor.body().contains("Diagram Claim_case on page 65538"), editor.body());
        // The editor page shows the vendor text and version registered with the plugin.
        assertTrue(editor.body().contains("Prilavik (https://www.prilavik.de), version 1.0.0-SNAPSHOT"), editor.body());

        // Leaving out cmmnDiagramName gives the error view. The status code is not checked here.
        String missingName = http.get(CmmnPluginStart.EDITOR_ACTION + "?pageId=65538&cmmnDiagramId=Claim_case", "bob").body();
        assertTrue(missingName.contains("class=\"vccp-error\""), missingName);
    }
}
