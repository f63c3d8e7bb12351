/*
 * Checks the DMN plugin end to end on the default site: macro rendering, the editor and admin
 * actions, and the migration REST routes. Migration renames free vdcp-macro macros to
 * vdcp-macro-enterprise and back. body reads a page straight from the page manager, so assertions
 * see exactly what a migration stored. The site provides page 65539 with two DMN macros (ids
 * ending 0001 and 0002), page 65540 with another, and page 65538 with a CMMN macro that migration
 * must leave alone. alice may edit these pages; bob may view them but gets 403 from migration.
 */
package de.prilavik.confluence.dmnplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;

import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.HttpTestClient;
import standin.confluence.Site;

class DmnPluginTest {

    /**
     * The migration base path is REST_PATH plus version 1.0 plus the resource name.
     */
    private static final String MIGRATION = "/rest/dmn-plugin/1.0/migration/";

    private Host host;
    private HttpTestClient http;

    @BeforeEach
    void start() throws Exception {
        host = new Host(Site.readDefault());
        host.install(new DmnPluginStart());
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    private String body(long pageId) {
        return host.getPageManager().getPage(pageId).getBodyAsString();
    }

    @Test
    void macroShowsTheViewerWithItsMacroIdOrThePrintReplacement() throws Exception {
        String page = http.get("/pages/viewpage.action?pageId=65539", "bob").body();
        // The first macro's viewer carries its page id, table id and macro id as data attributes.
        assertTrue(page.contains("data-page-id=\"65539\" data-table-id=\"Customer_discount\" data-macro-id=\"d1a2b3c4-0001\""), page);
        assertTrue(page.contains("<h3 class=\"vdcp-table-name\">Shipping fee</h3>"), page);
        String pdf = http.get("/pages/viewpage.action?pageId=65539&outputType=pdf", "bob").body();
        // In pdf output each macro becomes one paragraph, in page order.
        assertTrue(pdf.contains("<p>[DMN table: Customer discount]</p><p>[DMN table: Shipping fee]</p>"), pdf);
    }

    @Test
    void editorDecodesTheTableIdAndNameAndNeedsEveryParameter() throws Exception {
        String editor = http.get(DmnPluginStart.EDITOR_ACTION
                + "?pageId=65539&dmnTableId=Customer_discount&dmnTableName=Customer%2520discount", "bob").body();
        assertTrue(editor.contains("<h1>Customer discount</h1>"), editor);
        assertTrue(editor.contains("Table Customer_discount on page 65539"), editor);
        assertTrue(editor.contains("Prilavik (https://www.prilavik.de), version 1.0.0-SNAPSHOT"), editor);
        // Without dmnTableId the editor shows its error view.
        String error = http.get(DmnPluginStart.EDITOR_ACTION + "?pageId=65539&dmnTableName=x", "bob").body();
        assertTrue(error.contains("class=\"vdcp-error\""), error);
    }

    @Test
    void adminPageOffersTheMigration() throws Exception {
        String admin = http.get(DmnPluginStart.ADMIN_ACTION, "admin").body();
        // The admin page links to the migration of all macros to the enterprise name.
        assertTrue(admin.contains("/rest/dmn-plugin/1.0/migration/migrateAllMacros/vdcp-macro-enterprise"), admin);
    }

    @Test
    void migratesOneMacroLeavingTheOthers() throws Exception {
        // This is the first macro exactly as stored. It must survive unchanged when only macro
        // 0002 is migrated.
        String other = "<ac:structured-macro ac:name=\"vdcp-macro\" ac:schema-version=\"1\" ac:macro-id=\"d1a2b3c4-0001\">"
                + "<ac:parameter ac:name=\"dmnTableName\">Customer discount</ac:parameter></ac:structured-macro>";
        HttpResponse<String> response = http.get(MIGRATION + "migrateOneMacro/65539/d1a2b3c4-0002/vdcp-macro-enterprise", "alice");
        assertEquals(200, response.statusCode());
        assertTrue(body(65539).contains(other), body(65539));
        // In the rewritten element, macro-id comes before schema-version, and the parameter is
        // kept.
        assertTrue(body(65539).contains("<ac:structured-macro ac:name=\"vdcp-macro-enterprise\" ac:macro-id=\"d1a2b3c4-0002\""
                + " ac:schema-version=\"1\"><ac:parameter ac:name=\"dmnTableName\">Shipping fee</ac:parameter>"), body(65539));

        // The same route migrates back to the free name.
        assertEquals(200, http.get(MIGRATION + "migrateOneMacro/65539/d1a2b3c4-0002/vdcp-macro", "alice").statusCode());
        assertTrue(body(65539).contains("<ac:structured-macro ac:name=\"vdcp-macro\" ac:macro-id=\"d1a2b3c4-0002\""), body(65539));
    }

    @Test
    void migratesAllMacrosOnEveryPageAndBack() throws Exception {
        assertEquals(200, http.get(MIGRATION + "migrateAllMacros/vdcp-macro-enterprise", "alice").statusCode());
        PageManager pages = host.getPageManager();
        for (long pageId : new long[] {65539, 65540}) {
            // Every DMN macro on 65539 and 65540 is renamed.
            assertTrue(!body(pageId).contains("\"vdcp-macro\"") && body(pageId).contains("\"vdcp-macro-enterprise\""), body(pageId));
        }
        // The CMMN macro on 65538 is not touched.
        assertTrue(pages.getPage(65538).getBodyAsString().contains("\"vccp-macro\""));

        assertEquals(200, http.get(MIGRATION + "migrateAllMacros/vdcp-macro", "alice").statusCode());
        assertTrue(!body(65540).contains("vdcp-macro-enterprise") && body(65540).contains("\"vdcp-macro\""), body(65540));
    }

    @Test
    void migrationAnswersErrorsForUnknownPagesAndNeedsALogin() throws Exception {
        HttpResponse<String> unknown = http.get(MIGRATION + "migrateOneMacro/99999/x/vdcp-macro-enterprise", "alice");
        assertEquals(404, unknown.statusCode());
        // An unknown page gives 404 with this exact text as the body.
        assertEquals("Error@migrateMacrosOnPage: Page not found.", unknown.body());
        // A request without a user gives 401, and the following assertion shows nothing was
        // migrated.
        assertEquals(401, http.get(MIGRATION + "migrateAllMacros/vdcp-macro-enterprise", null).statusCode());
        assertTrue(body(65540).contains("\"vdcp-macro\""));
    }

    @Test
    void printReplacementEscapesTheTableName() throws Exception {
        host.getPageManager().getPage(65539).setBodyAsString("<ac:structured-macro ac:name=\"vdcp-macro\">"
                + "<ac:parameter ac:name=\"dmnTableName\">&lt;b&gt;Fees&lt;/b&gt;</ac:parameter></ac:structured-macro>");
        String pdf = http.get("/pages/viewpage.action?pageId=65539&outputType=pdf", "bob").body();
        // Markup in the table name stays escaped in the print replacement.
        assertTrue(pdf.contains("<p>[DMN table: &lt;b&gt;Fees&lt;/b&gt;]</p>"), pdf);
    }

    @Test
    void migrationNeedsEditPermissionOnThePage() throws Exception {
        assertEquals(403, http.get(MIGRATION + "migrateOneMacro/65539/d1a2b3c4-0002/vdcp-macro-enterprise", "bob").statusCode());
        // The status of the bulk call is not checked. Only the unchanged pages show that bob's
        // request migrated nothing.
        http.get(MIGRATION + "migrateAllMacros/vdcp-macro-enterprise", "bob");
        assertTrue(!body(65539).contains("vdcp-macro-enterprise") && !body(65540).contains("vdcp-macro-enterprise"), body(65539));
    }

    @Test
    void migrationAnswersAnErrorForAnUnknownMacroName() throws Exception {
        HttpResponse<String> one = http.get(MIGRATION + "migrateOneMacro/65539/d1a2b3c4-0002/vdcp-macro-x", "alice");
        assertEquals(404, one.statusCode());
        // An unknown target macro name gives 404 from both routes.
        assertEquals("Error@migrateMacrosOnPage: Wrong macro name given.", one.body());
        assertEquals(404, http.get(MIGRATION + "migrateAllMacros/vdcp-macro-x", "alice").statusCode());
    }

    @Test
    void migratesOneMacroBesideAMacroWithoutId() throws Exception {
        // A macro without an id is put in front of page 65540's own macro, whose id ends 0003.
        host.getPageManager().getPage(65540).setBodyAsString("<ac:structured-macro ac:name=\"vdcp-macro\"/>" + body(65540));
        assertEquals(200, http.get(MIGRATION + "migrateOneMacro/65540/d1a2b3c4-0003/vdcp-macro-enterprise", "alice").statusCode());
        // The macro without an id stays first and unchanged; only the macro with the matching id
        // is renamed.
        assertTrue(body(65540).startsWith("<ac:structured-macro ac:name=\"vdcp-macro\"/><ac:structured-macro "
                + "ac:name=\"vdcp-macro-enterprise\" ac:macro-id=\"d1a2b3c4-0003\""), body(65540));
    }

    /** Pages with a free DMN macro in a space that alice may not edit, before the site's pages. */
    private void addPagesAliceMayNotEdit(int count) {
        // Page ids 1 to count lie below the site's page ids. Every page here holds one free DMN
        // macro.
        Space space = new Space(98399, "LOCKED", "Locked space");
        for (long id = 1; id <= count; id++) {
            host.getPageManager().addPage(new Page(id, space, "Table " + id, null, "<ac:structured-macro ac:name=\"vdcp-macro\"/>"));
        }
    }

    @Test
    void migrationOfAllMacrosReportsThePagesItCouldNotMigrate() throws Exception {
        addPagesAliceMayNotEdit(1);
        // One page that cannot be migrated makes the whole request answer 404. The site's pages
        // are still migrated.
        assertEquals(404, http.get(MIGRATION + "migrateAllMacros/vdcp-macro-enterprise", "alice").statusCode());
        assertTrue(body(1).contains("\"vdcp-macro\"") && body(65540).contains("\"vdcp-macro-enterprise\""), body(65540));
    }

    @Test
    void migrationOfAllMacrosGoesOnPastAFullWindowOfPagesItCouldNotMigrate() throws Exception {
        addPagesAliceMayNotEdit(500);
        // With 500 locked pages, the bulk migration must finish within ten seconds and still reach
        // both site pages. assertTimeoutPreemptively aborts the request once the time runs out.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> http.get(MIGRATION + "migrateAllMacros/vdcp-macro-enterprise", "alice"));
        assertTrue(body(65539).contains("\"vdcp-macro-enterprise\"") && body(65540).contains("\"vdcp-macro-enterprise\""), body(65540));
    }
}
