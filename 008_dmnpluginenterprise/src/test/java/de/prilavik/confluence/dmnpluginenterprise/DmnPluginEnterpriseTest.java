/*
 * End-to-end tests that start a host from the default site data with the DMN enterprise app
 * installed, then drive it over HTTP as admin, alice, bob or without a user. start() and stop()
 * give each test a fresh host and client, so page bodies, settings, whitelisted spaces and sent
 * mails do not carry over between tests. REST calls go through call(), which prefixes the REST
 * base path and sends JSON only when a body is given. Page actions go through get(), which also
 * requires status 200. body() reads a page's stored body straight from the host to check what a
 * call wrote.
 */
package de.prilavik.confluence.dmnpluginenterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.prilavik.confluence.ManagedDataFieldsStart;

import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.HttpTestClient;
import standin.confluence.Site;

class DmnPluginEnterpriseTest {

    /**
     * REST base path: the enum's REST path plus version 1.0 as the host serves it.
     */
    private static final String REST = "/rest/dmn-plugin-enterprise/1.0";
    /**
     * Written out rather than taken from DmnPluginEnterpriseStart, so the tests fail if the
     * macro's REST path changes.
     */
    private static final String ACTIONS = "/plugins/dmn-plugin-enterprise/";
    private static final String ADMIN_ACTIONS = "/admin" + ACTIONS;
    private static final String JSON = "application/json";

    private Host host;
    private HttpTestClient http;

    @BeforeEach
    void start() throws Exception {
        host = new Host(Site.readDefault());
        host.install(new DmnPluginEnterpriseStart());
        // The client connects to whatever start returns for the requested port 0.
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        // Stops the host held in the field, which the managed-data-fields test replaces with its
        // restarted host.
        host.stop();
    }

    /**
     * A null body sends no content type, so GET and DELETE carry no JSON header; a null user sends
     * the request without a user, which the 401 checks rely on.
     */
    private HttpResponse<String> call(String method, String user, String path, String body) throws Exception {
        return http.send(method, REST + path, user, body == null ? null : JSON, body);
    }

    /**
     * Fails with the response body as the message when the status is not 200, so a broken page
     * shows what came back.
     */
    private String get(String user, String path) throws Exception {
        HttpResponse<String> response = http.get(path, user);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Reads the stored body without going through HTTP, so checks see exactly what an endpoint
     * wrote.
     */
    private String body(long pageId) {
        return host.getPageManager().getPage(pageId).getBodyAsString();
    }

    /**
     * Page 65543 holds the enterprise macro: the normal view renders the viewer with its macro id,
     * entity id and a name heading, and the PDF output renders only the diagram name as a
     * paragraph.
     */
    @Test
    void macroRendersTheEnterpriseViewerOnThePageAndItsNameInPdf() throws Exception {
        String view = get("bob", "/pages/viewpage.action?pageId=65543");
        assertTrue(view.contains("data-macro-id=\"e1a2b3c4-0001\" data-vbcp-ent-id=\"dmn-pricing-1\""), view);
        assertTrue(view.contains("<h3 class=\"vxcp-ent-diagram-name\">Pricing</h3>"), view);
        assertTrue(get("bob", "/pages/viewpage.action?pageId=65543&outputType=pdf").contains("<p>Prices:</p><p>Pricing</p>"));
    }

    @Test
    void actionsShowTheirValuesAndTheUpgradeTaskRunsOnce() throws Exception {
        // Restricts editing first, so both the admin page and the editor reflect it.
        call("POST", "admin", "/settings", "{\"restricted\":true}");
        String admin = get("admin", ADMIN_ACTIONS + "admin.action");
        // The whitelist box is checked and commentedSaving is not, because its tag closes right
        // after the name.
        assertTrue(admin.contains("name=\"whitelist\" checked") && admin.contains("name=\"commentedSaving\" >"), admin);
        assertEquals(401, http.get(ADMIN_ACTIONS + "admin.action", null).statusCode());

        String editor = get("alice", ACTIONS + "edit-diagram.action?pageId=65543&vbcpEntId=dmn-pricing-1&diagramVersion=2");
        assertTrue(editor.contains("data-unique-id=\"65543-dmn-pricing-1\" data-page-id=\"65543\" data-space-key=\"DEMO\""), editor);
        assertTrue(editor.contains("data-diagram-version=\"2\"") && editor.contains("data-license-type=\"INVALID\""), editor);
        // Even though alice can edit the page, the restriction plus a non-whitelisted DEMO space
        // leaves only the view notice.
        assertTrue(editor.contains("You may only view"), "restricted and DEMO not whitelisted: " + editor);
        assertTrue(get("bob", ACTIONS + "edit-diagram.action?pageId=65544").contains("cannot be shown"));

        String preview = get("alice", ACTIONS + "preview-diagram.action?pageId=65543&vbcpEntId=dmn-pricing-1");
        // The preview shows version 1 of the diagram, while the editor above only echoed the
        // version 2 given in its query.
        assertTrue(preview.contains("data-shown-version=\"1\""), preview);
        assertTrue(get("bob", ACTIONS + "get-started.action").contains("vxcp-ent-screenshot-welcome-screen-dmn"));

        // bob is refused; the pause gives a task that was started by mistake time to run before
        // page 65540 is checked for the unchanged free macro.
        assertEquals(403, http.get(ADMIN_ACTIONS + "upgrade.action", "bob").statusCode());
        Thread.sleep(200);
        assertTrue(body(65540).contains("\"vdcp-macro\""), "a non-administrator's call upgrades nothing");
        String started = get("admin", ADMIN_ACTIONS + "upgrade.action");
        // (?s) lets .* span line breaks, so the whole page collapses to the captured task id.
        String taskId = started.replaceAll("(?s).*data-task-id=\"([^\"]+)\".*", "$1");
        // Polls at most 50 times with 100 ms pauses, about 5 seconds, until the page reports
        // completion. Later requests to the same action show the running task, as the matching
        // task id below confirms.
        for (int i = 0; i < 50 && !get("admin", ADMIN_ACTIONS + "upgrade.action").contains("data-complete=\"true\""); i++) {
            Thread.sleep(100);
        }
        String status = get("admin", ADMIN_ACTIONS + "upgrade.action");
        // Three macros, the same count the REST upgrade reports in another test, since every test
        // starts from the same site data.
        assertTrue(status.contains(taskId) && status.contains("100 % done. Upgraded 3 macros"), status);
        assertFalse(body(65540).contains("\"vdcp-macro\""));
    }

    @Test
    void appConfigurationIsStoredAndReadBack() throws Exception {
        // Each config area is written through its own endpoint, and all of them go to the same app
        // configuration.
        assertEquals(204, call("PUT", "admin", "/generalConfig/config", "{\"commentedSaving\":\"true\"}").statusCode());
        assertEquals(403, call("PUT", "bob", "/linkConfig/config", "{\"showBpmnLinks\":\"false\"}").statusCode());
        assertEquals(204, call("PUT", "admin", "/linkConfig/config", "{\"showBpmnLinks\":\"false\"}").statusCode());
        assertEquals(204, call("PUT", "admin", "/viewConfig/config", "{\"viewerHeight\":\"650\"}").statusCode());
        // The Bitbucket PUT also carries gitLabClientId, but the Bitbucket GET below returns only
        // its two own fields.
        assertEquals(204, call("PUT", "admin", "/bitbucket/config",
                "{\"bitbucketClientId\":\"bb\",\"bitbucketBaseUrl\":\"http://127.0.0.1:7990\",\"gitLabClientId\":\"x\"}").statusCode());
        // bob may read the merged configuration; showDmnLinks is true even though no call here
        // wrote it.
        String global = call("GET", "bob", "/globalConfig/config", null).body();
        assertTrue(global.contains("\"commentedSaving\":\"true\"") && global.contains("\"showBpmnLinks\":\"false\"")
                && global.contains("\"viewerHeight\":\"650\"") && global.contains("\"showDmnLinks\":\"true\""), global);
        assertEquals("{\"bitbucketClientId\":\"bb\",\"bitbucketBaseUrl\":\"http://127.0.0.1:7990\"}",
                call("GET", "bob", "/bitbucket/config", null).body());
        assertEquals(401, call("GET", null, "/globalConfig/config", null).statusCode());
    }

    @Test
    void diagramConfigurationIsReadAndWrittenIntoTheMacro() throws Exception {
        // The app-wide background colour then appears in the macro's configuration next to the
        // macro's own parameters.
        call("PUT", "admin", "/viewConfig/config", "{\"diagramBackgroundColor\":\"#000000\"}");
        String config = "/configuration/65543/";
        // The default height is 500, while the macro on page 65543 stores 400.
        assertTrue(call("GET", "bob", config + "defaultConfigs/", null).body().contains("\"viewerHeight\":\"500\""));
        String diagram = call("GET", "bob", config + "getConfig/dmn-pricing-1/vdcp-macro-enterprise", null).body();
        assertTrue(diagram.contains("\"viewerHeight\":\"400\"") && diagram.contains("\"diagramBackgroundColor\":\"#000000\""), diagram);
        // Looking the macro up by its macro id gives the same answer as looking it up by its
        // entity id.
        assertEquals(diagram, call("GET", "bob", config + "getConfig/macroId/e1a2b3c4-0001/vdcp-macro-enterprise", null).body());
        assertEquals("{\"viewerHeight\":\"400\"}", call("GET", "bob", config + "getSingleConfig/dmn-pricing-1/viewerHeight", null).body());
        assertEquals(404, call("GET", "bob", config + "getSingleConfig/unknown/viewerHeight", null).statusCode());

        // The full update writes showMaximalHeight but leaves dmnTableName as Pricing; the
        // single-key update then sets viewerHeight to 300. The body check shows both results and
        // the order of the parameters.
        call("POST", "alice", config + "updateConfig/dmn-pricing-1", "{\"showMaximalHeight\":\"true\",\"dmnTableName\":\"Other\"}");
        call("POST", "alice", config + "updateConfig/dmn-pricing-1/viewerHeight", "{\"viewerHeight\":\"300\"}");
        assertTrue(body(65543).contains("<ac:parameter ac:name=\"dmnTableName\">Pricing</ac:parameter><ac:parameter "
                + "ac:name=\"viewerHeight\">300</ac:parameter><ac:parameter ac:name=\"showMaximalHeight\">true</ac:parameter>"), body(65543));
        // The entity id itself cannot be changed through a single-key update.
        assertEquals(400, call("POST", "alice", config + "updateConfig/dmn-pricing-1/vbcpEntId", "{\"vbcpEntId\":\"x\"}").statusCode());

        // Switches the free macro on page 65539 to the enterprise name by hand, so setVbcpEntId
        // has an enterprise macro to give an id to. The repeated call returns the same answer, so
        // the id is assigned only once.
        host.getPageManager().getPage(65539).setBodyAsString(body(65539).replace("\"vdcp-macro\"", "\"vdcp-macro-enterprise\""));
        String set = call("GET", "alice", "/configuration/65539/setVbcpEntId/d1a2b3c4-0002/vdcp-macro-enterprise", null).body();
        String vbcpEntId = set.replaceAll(".*\"vbcpEntId\":\"([^\"]+)\".*", "$1");
        assertTrue(body(65539).contains("Shipping fee</ac:parameter><ac:parameter ac:name=\"vbcpEntId\">" + vbcpEntId), body(65539));
        assertEquals(set, call("GET", "alice", "/configuration/65539/setVbcpEntId/d1a2b3c4-0002/vdcp-macro-enterprise", null).body());
    }

    @Test
    void settingsAndTheSpaceWhitelistDecideWhoMayEdit() throws Exception {
        // Editing starts unrestricted: alice may edit page 65543 and bob may not.
        assertEquals("{\"restricted\":false}", call("GET", "bob", "/settings", null).body());
        assertEquals("true", call("GET", "alice", "/settings/canEdit/65543", null).body());
        assertEquals("false", call("GET", "bob", "/settings/canEdit/65543", null).body());
        assertEquals(403, call("POST", "alice", "/settings", "{\"restricted\":true}").statusCode());
        assertEquals("{\"restricted\":true}", call("POST", "admin", "/settings", "{\"restricted\":true}").body());
        // Once restricted, even alice loses edit rights until her page's space is whitelisted
        // below.
        assertEquals("false", call("GET", "alice", "/settings/canEdit/65543", null).body());

        assertEquals(403, call("POST", "alice", "/spaces", "{\"key\":\"DEMO\"}").statusCode());
        // A space key that does not exist is refused with 404 rather than whitelisted.
        assertEquals(404, call("POST", "admin", "/spaces", "{\"key\":\"NOPE\"}").statusCode());
        assertTrue(call("POST", "admin", "/spaces", "{\"key\":\"DEMO\"}").body().startsWith("{\"key\":\"DEMO\",\"name\":\"Demo space\""));
        assertTrue(call("GET", "admin", "/spaces", null).body().startsWith("[{\"key\":\"DEMO\""));
        assertEquals(403, call("GET", "alice", "/spaces", null).statusCode());
        // Any user may ask whether a space is whitelisted, but bob gets 403 for TEAM and an answer
        // for DEMO.
        assertEquals("true", call("GET", "bob", "/spaces/DEMO", null).body());
        assertEquals(403, call("GET", "bob", "/spaces/TEAM", null).statusCode());
        assertEquals("true", call("GET", "alice", "/settings/canEdit/65543", null).body());
        // Removing DEMO from the whitelist turns its answer back to false.
        assertEquals(204, call("DELETE", "admin", "/spaces/DEMO", null).statusCode());
        assertEquals("false", call("GET", "bob", "/spaces/DEMO", null).body());
    }

    @Test
    void userPropertiesBelongToTheCurrentUser() throws Exception {
        // Properties are written under camelCase endpoint names and read back under upper-case
        // names with underscores.
        call("PUT", "bob", "/user/setShowWelcomeScreen", "{\"value\":false}");
        call("PUT", "bob", "/user/isMinimapOpen", "{\"value\":true}");
        call("PUT", "bob", "/user/lastNewsSeenDate", "{\"value\":{\"date\":\"2026-12-10\",\"time\":\"21:00\"}}");
        // Stores a token straight through the content property manager under the key the user
        // resource reads, so the gitlab DELETE below has something to remove.
        host.getContentPropertyManager().setStringProperty(host.getPersonalInformationManager().getOrCreatePersonalInformation(
                host.getUserAccessor().getUserByName("bob")), "de.prilavik.confluence.enterprise.GITLAB_TOKEN", "t");
        assertEquals("{\"value\":\"false\"}", call("GET", "bob", "/user/bob/SHOW_WELCOME_SCREEN", null).body());
        // Another user reading bob's property gets an empty object, not his value.
        assertEquals("{}", call("GET", "alice", "/user/bob/SHOW_WELCOME_SCREEN", null).body());
        // A JSON object value is stored and returned as an escaped string.
        assertEquals("{\"value\":\"{\\\"date\\\":\\\"2026-12-10\\\",\\\"time\\\":\\\"21:00\\\"}\"}",
                call("GET", "bob", "/user/bob/LAST_NEWS_SEEN_DATE", null).body());
        assertEquals(204, call("DELETE", "bob", "/user/bob/IS_MINIMAP_OPEN", null).statusCode());
        assertEquals("{}", call("GET", "bob", "/user/bob/IS_MINIMAP_OPEN", null).body());
        assertEquals(204, call("DELETE", "bob", "/user/gitlab", null).statusCode());
        assertEquals("{}", call("GET", "bob", "/user/bob/GITLAB_TOKEN", null).body());
        // An unknown property name gives 404, while a known one with no value gives {}.
        assertEquals(404, call("GET", "bob", "/user/bob/NO_SUCH_PROPERTY", null).statusCode());
    }

    @Test
    void aMentionMailsTheMentionedUsersOnlyFromAnEditor() throws Exception {
        // The mention names an existing user and an unknown one.
        String mention = "{\"urlBpmnDiagram\":\"http://127.0.0.1/pages/viewpage.action?pageId=65543\","
                + "\"mentionedUsers\":[\"bob\",\"nobody\"],\"message\":\"Please review\"}";
        // Only bob is mailed and returned; the unknown name is dropped. The first sent mail goes
        // to his address, and its body starts with the message.
        assertEquals("[\"bob\"]", call("PUT", "alice", "/notifications/sendNotification", mention).body());
        assertEquals("bob@example.com", host.getMailServerManager().getDefaultSMTPMailServer().getSentMails().get(0).getTo());
        assertTrue(host.getMailServerManager().getDefaultSMTPMailServer().getSentMails().get(0).getBody()
                .startsWith("Please review"));
        // bob, who may not edit, is refused with 403; a request without a user gets 401.
        assertEquals(403, call("PUT", "bob", "/notifications/sendNotification", mention).statusCode());
        assertEquals(401, call("PUT", null, "/notifications/sendNotification", mention).statusCode());
    }

    @Test
    void macroUsageIsListedAndTheUpgradeTurnsEveryFreeMacroIntoTheEnterpriseOne() throws Exception {
        // Usage analysis and the upgrade are for administrators only.
        assertEquals(403, call("GET", "alice", "/macroUsageAnalysis", null).statusCode());
        String usage = call("GET", "admin", "/macroUsageAnalysis?start=0", null).body();
        // Before the upgrade the analysis reports a total of 2, including page 65544, and
        // nextStart -1.
        assertTrue(usage.contains("\"nextStart\":-1") && usage.contains("\"total\":2") && usage.contains("\"pageId\":65544"), usage);
        assertEquals(403, call("GET", "alice", "/upgrade", null).statusCode());
        // The upgrade reports three converted macros. Page 65539 keeps its macro id and
        // dmnTableName under the enterprise macro name, and the total afterwards is 4.
        assertEquals("{\"upgradedMacros\":3}", call("GET", "admin", "/upgrade", null).body());
        assertTrue(body(65539).contains("ac:name=\"vdcp-macro-enterprise\" ac:macro-id=\"d1a2b3c4-0002\""), body(65539));
        assertTrue(body(65539).contains("<ac:parameter ac:name=\"dmnTableName\">Shipping fee</ac:parameter>"));
        assertTrue(call("GET", "admin", "/macroUsageAnalysis", null).body().contains("\"total\":4"));
    }

    @Test
    void attachmentsAreRenamedCommentedAndTheirVersionsAndImagesRead() throws Exception {
        String rename = "/attachmenthandler/rename?pageId=65543&attachmentName=Pricing.dmn";
        // Renaming without newAttachmentName fails with 500, GET is not allowed, bob and an
        // anonymous caller both get 403, and only alice's PUT succeeds.
        HttpResponse<String> nameless = call("PUT", "alice", rename, null);
        assertTrue(nameless.statusCode() == 500 && nameless.body().contains("Could not move existing attachment"), nameless.body());
        assertEquals(405, call("GET", "alice", rename + "&newAttachmentName=Prices.dmn", null).statusCode());
        assertEquals(403, call("PUT", "bob", rename + "&newAttachmentName=Prices.dmn", null).statusCode());
        assertEquals(403, call("PUT", null, rename + "&newAttachmentName=Prices.dmn", null).statusCode());
        assertTrue(call("PUT", "alice", rename + "&newAttachmentName=Prices.dmn", null).body()
                .contains("\"newAttachmentName\":\"Prices.dmn\""));
        // %20 encodes the space in the attachment name; version 1 returns its comment, date and
        // creator's full name.
        assertEquals("{\"comment\":\"First draft\",\"creatingDate\":\"Mon Nov 02 09:15:00 UTC 2026\",\"creator\":\"Alice Editor\"}",
                call("GET", "bob", "/attachments/versionData/65539/Customer%20discount.dmn/1/a", null).body());
        // Updating the comment creates version 2, which carries the new comment.
        assertEquals(200, call("POST", "alice", "/attachments/comment/update/",
                "{\"pageId\":65539,\"attachmentName\":\"Customer discount.dmn\",\"comment\":\"Checked\"}").statusCode());
        assertTrue(call("GET", "bob", "/attachments/versionData/65539/Customer%20discount.dmn/2/a", null).body()
                .startsWith("{\"comment\":\"Checked\""));
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"/>";
        // The image is uploaded as raw SVG under the macro id, and reading it back for that macro
        // and page returns Base64 that decodes to the same SVG.
        assertEquals(204, http.send("POST", REST + "/attachments/uploadImageAsBase64/e1a2b3c4-0001", "alice",
                "image/svg+xml", svg).statusCode());
        assertEquals(svg, new String(Base64.getDecoder().decode(
                call("GET", "bob", "/attachments/getImageAsBase64/e1a2b3c4-0001/65543/Pricing", null).body())));
        // An unknown macro id gives 404.
        assertEquals(404, call("GET", "bob", "/attachments/getImageAsBase64/e1a2b3c4-0009/65543/Pricing", null).statusCode());
    }

    @Test
    void managedDataFieldsIsAliveOnlyWhileItAnswersOnTheSite() throws Exception {
        // With only this app installed, the managed-data-fields check answers false.
        assertEquals("false", call("GET", "bob", "/mdf/alive", null).body());
        // Restarts with both apps and reassigns host and http, so that stop() shuts down the new
        // host.
        host.stop();
        host = new Host(Site.readDefault());
        host.install(new DmnPluginEnterpriseStart(), new ManagedDataFieldsStart());
        http = new HttpTestClient(host.start(0));
        assertEquals("true", call("GET", "bob", "/mdf/alive", null).body());
    }
}
