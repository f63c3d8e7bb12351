/*
 * Runs the enterprise diagram app in a freshly started host for each test and drives it over HTTP
 * as alice, bob, admin or anonymously. It checks REST status codes and bodies, rendered pages and
 * actions, and what ends up in stored page bodies. Across the tests a pattern shows: reading
 * mostly needs view rights, per-space and per-diagram changes need rights alice has and bob lacks,
 * and global settings, bulk deletes, site-wide sync, usage analysis and export need admin.
 */
package de.prilavik.confluence.bpmnpluginenterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.HttpTestClient;
import standin.confluence.Site;

class BpmnPluginEnterpriseTest {

    static final String REST = "/rest/bpmn-plugin-enterprise/1.0";
    /**
     * Root of the app's web actions; the admin action lives under /admin followed by this path.
     */
    private static final String ACTIONS = "/plugins/bpmn-plugin-enterprise/";
    /**
     * These two macro names serve as the diagram types in link bodies.
     */
    private static final String BPMN = "vbcp-macro-enterprise";
    private static final String DMN = "vdcp-macro-enterprise";

    private Host host;
    private HttpTestClient http;

    @BeforeEach
    void start() throws Exception {
        host = new Host(Site.readDefault());
        host.install(new BpmnPluginEnterpriseStart("http://127.0.0.1:9"));
        // Port 0 is passed to start; tests that need the real port read host.getPort().
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    private HttpResponse<String> call(String method, String user, String path, String body) throws Exception {
        // A JSON content type is sent only when there is a body.
        return http.send(method, REST + path, user, body == null ? null : "application/json", body);
    }

    /**
     * Accepts any 2xx status, fails with the status and body in the message otherwise, and returns
     * the body.
     */
    private String ok(String method, String user, String path, String body) throws Exception {
        HttpResponse<String> response = call(method, user, path, body);
        assertTrue(response.statusCode() / 100 == 2, response.statusCode() + " " + response.body());
        return response.body();
    }

    /**
     * GETs a rendered page or action and requires exactly 200.
     */
    private String page(String user, String path) throws Exception {
        HttpResponse<String> response = http.get(path, user);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    private String body(long pageId) {
        return host.getPageManager().getPage(pageId).getBodyAsString();
    }

    /**
     * Builds a link body in which the source type is always the BPMN macro and the element type is
     * always bpmn:Task.
     */
    private static String link(long sourcePage, String source, String targetType, long targetPage, String target, String element) {
        return "{\"sourcePageId\":" + sourcePage + ",\"sourceVbcpEntId\":\"" + source + "\",\"sourceDiagramType\":\"" + BPMN
                + "\",\"targetDiagramType\":\"" + targetType + "\",\"targetPageId\":" + targetPage + ",\"targetVbcpEntId\":\""
                + target + "\",\"elementName\":\"" + element + "\",\"elementType\":\"bpmn:Task\"}";
    }

    @Test
    void macrosRenderTheirViewersOnThePageAndTheirNamesInPdf() throws Exception {
        // The BPMN macro on 65545 and the process net on 65547 render viewer elements that carry
        // their ids, plus a heading with the diagram name.
        String order = page("bob", "/pages/viewpage.action?pageId=65545");
        assertTrue(order.contains("data-vbcp-ent-id=\"bpmn-order-1\"") && order.contains(">Order handling</h3>"), order);
        String landscape = page("bob", "/pages/viewpage.action?pageId=65547");
        assertTrue(landscape.contains("data-process-net-id=\"pn-landscape-1\"") && landscape.contains(">Landscape</h3>"), landscape);
        // PDF export renders the process net only as its name in a paragraph.
        assertEquals("<html><head><title>Process landscape</title></head><body>\n<p>Landscape</p>\n</body></html>",
                page("bob", "/pages/viewpage.action?pageId=65547&outputType=pdf"));
    }

    @Test
    void actionsShowTheirValues() throws Exception {
        // With gateways turned off globally, the admin action shows that checkbox unchecked while
        // tasks stays checked.
        ok("POST", "admin", "/bpmnElementsGlobalConfig", "{\"gateways\":false}");
        String admin = page("admin", "/admin" + ACTIONS + "admin.action");
        assertTrue(admin.contains("name=\"gateways\" > gateways") && admin.contains("name=\"tasks\" checked> tasks"), admin);
        assertTrue(admin.contains("<span class=\"bpmn-icon-user-task\">bpmn:UserTask</span>"), admin);

        // The editor ties the diagram to a unique id formed as pageId-vbcpEntId, here
        // 65545-bpmn-order-1.
        String editor = page("alice", ACTIONS + "edit-diagram.action?pageId=65545&vbcpEntId=bpmn-order-1");
        assertTrue(editor.contains("data-unique-id=\"65545-bpmn-order-1\"") && editor.contains("You may edit"), editor);
        assertTrue(page("alice", ACTIONS + "preview-diagram.action?pageId=65545&vbcpEntId=bpmn-order-1")
                .contains("data-shown-version=\"2\""));
        assertTrue(page("bob", ACTIONS + "get-started.action").contains("vxcp-ent-screenshot-welcome-screen"));

        // The space admin page reflects the panel version just set, the default linter level and
        // the element groups. bob gets 403, and an unknown space key still answers 200 with a
        // notice.
        ok("POST", "alice", "/spaceConfig/DEMO/camundaPanelVersionConfig", "\"8\"");
        String spaceAdmin = page("alice", ACTIONS + "space-admin.action?key=DEMO");
        assertTrue(spaceAdmin.contains("<li>fake-join: warn</li>") && spaceAdmin.contains("name=\"gateways\" > gateways")
                && spaceAdmin.contains("value=\"8\" checked> Camunda 8"), spaceAdmin);
        assertEquals(403, http.get(ACTIONS + "space-admin.action?key=DEMO", "bob").statusCode());
        assertTrue(page("alice", ACTIONS + "space-admin.action?key=NOPE").contains("cannot be shown"));
    }

    @Test
    void bpmnElementGroupsLinterMdfMappingsAndCamundaPanelAreConfiguredPerSpace() throws Exception {
        // Global element groups are admin-only. A DELETE naming a group resets just that group, so
        // data becomes true again while events stays false.
        assertEquals(403, call("POST", "alice", "/bpmnElementsGlobalConfig", "{\"events\":false}").statusCode());
        ok("POST", "admin", "/bpmnElementsGlobalConfig", "{\"events\":false,\"data\":false}");
        ok("DELETE", "admin", "/bpmnElementsGlobalConfig?bpmnElementsGroup=data", null);
        assertTrue(ok("GET", "bob", "/bpmnElementsGlobalConfig", null).contains("\"events\":false,\"subprocesses\":true,\"data\":true"));
        // A space without its own settings reports the global values, here events false.
        assertTrue(ok("GET", "bob", "/spaceConfig/DEMO/bpmnElementsConfig", null).contains("\"events\":false"));
        assertEquals(403, call("POST", "bob", "/spaceConfig/DEMO/bpmnElementsConfig", "{\"events\":true}").statusCode());
        // Space settings override the global ones. Deleting the tasks group restores it to true,
        // and the map comes back with tasks first.
        ok("POST", "alice", "/spaceConfig/DEMO/bpmnElementsConfig", "{\"events\":true,\"tasks\":false}");
        ok("DELETE", "alice", "/spaceConfig/DEMO/bpmnElementsConfig?bpmnElementsGroup=tasks", null);
        assertTrue(ok("GET", "bob", "/spaceConfig/DEMO/bpmnElementsConfig", null).startsWith("{\"tasks\":true,\"gateways\":true,\"events\":true"));

        // Linter rules take known severity levels; an unknown level answers 500, and DELETE
        // restores the defaults, which puts fake-join back at warn.
        assertTrue(ok("POST", "alice", "/spaceConfig/DEMO/linter", "{\"fake-join\":\"error\"}").contains("\"fake-join\":\"error\""));
        assertEquals(500, call("POST", "alice", "/spaceConfig/DEMO/linter", "{\"fake-join\":\"loud\"}").statusCode());
        assertTrue(ok("GET", "bob", "/spaceConfig/DEMO/linter", null).contains("\"fake-join\":\"error\""));
        assertTrue(ok("DELETE", "alice", "/spaceConfig/DEMO/linter", null).contains("\"fake-join\":\"warn\""));

        String mapping = "[{\"key\":\"NAME\",\"value\":\"vcfcpAttributeId-state\"}]";
        // Field mappings are rejected with 422 for bpmn:Lane but accepted for task types. Each
        // mapping is keyed by element type and field definition id, can be listed per type, and is
        // deleted by both keys.
        assertEquals(422, call("POST", "alice", "/spaceConfig/DEMO/mdfMap?bpmnElementType=bpmn:Lane&fieldDefId=f1", mapping).statusCode());
        assertTrue(ok("POST", "alice", "/spaceConfig/DEMO/mdfMap?bpmnElementType=bpmn:UserTask&fieldDefId=f1", mapping)
                .contains("\"attributeMapping\":[{\"key\":\"NAME\",\"value\":\"vcfcpAttributeId-state\"}]"));
        ok("POST", "alice", "/spaceConfig/DEMO/mdfMap?bpmnElementType=bpmn:ServiceTask&fieldDefId=f2", mapping);
        assertTrue(ok("GET", "bob", "/spaceConfig/DEMO/mdfMap", null).contains("bpmn:ServiceTask"));
        assertFalse(ok("GET", "bob", "/spaceConfig/DEMO/mdfMap/bpmn:UserTask", null).contains("bpmn:ServiceTask"));
        ok("DELETE", "alice", "/spaceConfig/DEMO/mdfMap/bpmn:UserTask/f1", null);
        assertEquals("[]", ok("GET", "bob", "/spaceConfig/DEMO/mdfMap/bpmn:UserTask", null));

        // The panel version defaults to 7. Setting it needs space rights, so bob gets 403; 9 is
        // unknown (404), a blank body is rejected (400), and a bare 8 is accepted just like the
        // quoted form. DELETE returns the default.
        assertEquals("\"7\"", ok("GET", "bob", "/spaceConfig/DEMO/camundaPanelVersionConfig", null));
        assertEquals(403, call("POST", "bob", "/spaceConfig/DEMO/camundaPanelVersionConfig", "\"8\"").statusCode());
        assertEquals(404, call("POST", "alice", "/spaceConfig/DEMO/camundaPanelVersionConfig", "\"9\"").statusCode());
        assertEquals(400, call("POST", "alice", "/spaceConfig/DEMO/camundaPanelVersionConfig", " ").statusCode());
        ok("POST", "alice", "/spaceConfig/DEMO/camundaPanelVersionConfig", "8");
        assertEquals("\"8\"", ok("GET", "bob", "/spaceConfig/DEMO/camundaPanelVersionConfig", null));
        assertEquals("\"7\"", ok("DELETE", "alice", "/spaceConfig/DEMO/camundaPanelVersionConfig", null));
        // bob cannot read the TEAM space's configuration at all.
        assertEquals(403, call("GET", "bob", "/spaceConfig/TEAM/linter", null).statusCode());
    }

    @Test
    void attachmentsAreRenamedAndCommentedByEditorsAndReadByViewers() throws Exception {
        // Renaming accepts PUT only: GET answers 405 and bob gets 403. Afterwards version 1 of the
        // renamed attachment is readable by bob, while an attachment on 65544 is not.
        String rename = "/attachmenthandler/rename?pageId=65545&attachmentName=Order%20handling.bpmn&newAttachmentName=Orders.bpmn";
        assertEquals(403, call("PUT", "bob", rename, null).statusCode());
        assertEquals(405, call("GET", "alice", rename, null).statusCode());
        assertTrue(ok("PUT", "alice", rename, null).contains("\"newAttachmentName\":\"Orders.bpmn\""));
        assertTrue(ok("GET", "bob", "/attachments/versionData/65545/Orders.bpmn/1/a", null)
                .startsWith("{\"comment\":\"Order process\""));
        assertEquals(403, call("GET", "bob", "/attachments/versionData/65544/Budget.dmn/1/a", null).statusCode());
        // Updating the comment needs edit rights and creates version 2 carrying the new comment.
        String comment = "{\"pageId\":65545,\"attachmentName\":\"Orders.bpmn\",\"comment\":\"Reviewed\"}";
        assertEquals(403, call("POST", "bob", "/attachments/comment/update/", comment).statusCode());
        ok("POST", "alice", "/attachments/comment/update/", comment);
        assertTrue(ok("GET", "bob", "/attachments/versionData/65545/Orders.bpmn/2/a", null).startsWith("{\"comment\":\"Reviewed\""));
    }

    @Test
    void appAndDiagramConfigurationAreStoredAndReadBack() throws Exception {
        // Global app settings are written by admin only but read by any user. DELETE on the client
        // config resets both fields to null, and the global config combines the general and the
        // link settings.
        assertEquals(403, call("PUT", "alice", "/generalConfig/config", "{\"commentedSaving\":\"true\"}").statusCode());
        ok("PUT", "admin", "/generalConfig/config", "{\"commentedSaving\":\"true\"}");
        ok("PUT", "admin", "/linkConfig/config", "{\"showDmnLinks\":\"false\"}");
        ok("PUT", "admin", "/bitbucket/config", "{\"bitbucketClientId\":\"bb\",\"bitbucketBaseUrl\":\"http://127.0.0.1:7990\"}");
        assertEquals("{\"bitbucketClientId\":\"bb\",\"bitbucketBaseUrl\":\"http://127.0.0.1:7990\"}",
                ok("GET", "bob", "/bitbucket/config", null));
        ok("DELETE", "admin", "/bitbucket/config", null);
        assertEquals("{\"bitbucketClientId\":null,\"bitbucketBaseUrl\":null}", ok("GET", "bob", "/bitbucket/config", null));
        String global = ok("GET", "bob", "/globalConfig/config", null);
        assertTrue(global.contains("\"commentedSaving\":\"true\"") && global.contains("\"showDmnLinks\":\"false\""), global);

        // The per-diagram config starts from viewerHeight 500, and alice's update is written into
        // the macro's viewerHeight parameter in the page body. An unknown diagram id gives 404,
        // and an anonymous read gives 401.
        assertTrue(ok("GET", "bob", "/config/", null).contains("\"showDmnLinks\":\"false\""));
        assertTrue(ok("GET", "bob", "/config/65545/bpmn-order-1/", null).contains("\"viewerHeight\":\"500\""));
        assertEquals(403, call("POST", "bob", "/config/65545/bpmn-order-1", "{\"viewerHeight\":\"300\"}").statusCode());
        assertTrue(ok("POST", "alice", "/config/65545/bpmn-order-1", "{\"viewerHeight\":\"300\"}").contains("\"viewerHeight\":\"300\""));
        assertTrue(body(65545).contains("<ac:parameter ac:name=\"viewerHeight\">300</ac:parameter>"));
        assertEquals(404, call("GET", "bob", "/config/65545/unknown/", null).statusCode());
        assertEquals(401, call("GET", null, "/config/", null).statusCode());
    }

    @Test
    void diagramLinksAreStoredReadWithNamesSyncedAndDeleted() throws Exception {
        // Two links start at the order diagram, one ends at it, and a fourth is a self-link on
        // 65546. bob may not create links.
        String toPricing = link(65545, "bpmn-order-1", DMN, 65543, "dmn-pricing-1", "Price order");
        String toBudget = link(65545, "bpmn-order-1", DMN, 65544, "dmn-budget-1", "Check budget");
        String fromShipping = link(65546, "bpmn-ship-1", BPMN, 65545, "bpmn-order-1", "Ship");
        assertEquals(403, call("POST", "bob", "/diagramLinks", toPricing).statusCode());
        ok("POST", "alice", "/diagramLinks", toPricing);
        ok("POST", "alice", "/diagramLinks", toBudget);
        ok("POST", "alice", "/diagramLinks", fromShipping);
        ok("POST", "alice", "/diagramLinks", link(65546, "bpmn-ship-1", BPMN, 65546, "bpmn-ship-1", "Ship again"));

        // Incoming links come back with both diagram names resolved from the pages.
        String incoming = ok("GET", "bob", "/diagramLinks/in/65543/dmn-pricing-1?limit=500", null);
        assertTrue(incoming.contains("\"sourceDiagramName\":\"Order handling\",\"sourceDiagramType\":\"" + BPMN)
                && incoming.contains("\"targetDiagramName\":\"Pricing\""), incoming);
        // bob does not see the link to the budget diagram on 65544, which he may not view; alice
        // does.
        String space = ok("GET", "bob", "/diagramLinks/space/DEMO/names", null);
        assertTrue(space.contains("Price order") && space.contains("Ship") && !space.contains("Check budget"), space);
        assertTrue(ok("GET", "alice", "/diagramLinks/space/DEMO/names", null).contains("Check budget"));
        // A page's link list covers that page's tree: 65546 shows Ship but not Price order, while
        // 65545 shows both. With start and limit the list is paged, so the first item is Price
        // order and the third is Ship.
        String tree = ok("GET", "alice", "/diagramLinks/page/65546/names", null);
        assertTrue(tree.contains("Ship") && !tree.contains("Price order"), tree);
        String firstOfTree = ok("GET", "alice", "/diagramLinks/page/65545/names?limit=1", null);
        assertTrue(firstOfTree.contains("Price order") && !firstOfTree.contains("Ship"), firstOfTree);
        assertTrue(ok("GET", "alice", "/diagramLinks/page/65545/names?start=2&limit=1", null).contains("\"Ship\""));

        // Removing the diagram from 65546 makes the page sync delete both links that start there.
        // Clearing 65544 makes the space sync delete the one link to it. The site-wide sync is
        // admin-only and finds nothing left.
        host.getPageManager().getPage(65546).setBodyAsString("<p>No diagram any more</p>");
        assertEquals("{\"deletedLinks\":2}", ok("POST", "alice", "/diagramLinks/page/65546/sync", null));
        assertFalse(ok("GET", "alice", "/diagramLinks/space/DEMO/names", null).contains("Ship"));
        host.getPageManager().getPage(65544).setBodyAsString("<p>Budget gone</p>");
        assertEquals(403, call("POST", "bob", "/diagramLinks/space/DEMO/sync", null).statusCode());
        assertEquals("{\"deletedLinks\":1}", ok("POST", "alice", "/diagramLinks/space/DEMO/sync", null));
        assertEquals(403, call("GET", "alice", "/diagramLinks/sync", null).statusCode());
        assertEquals("{\"deletedLinks\":0}", ok("GET", "admin", "/diagramLinks/sync", null));

        // DELETE takes the link to remove in its body, and deleting all links is admin-only.
        call("DELETE", "alice", "/diagramLinks", toPricing);
        assertEquals("[]", ok("GET", "alice", "/diagramLinks/in/65543/dmn-pricing-1", null));
        ok("POST", "alice", "/diagramLinks", toPricing);
        assertEquals(403, call("DELETE", "alice", "/diagramLinks/all", null).statusCode());
        ok("DELETE", "admin", "/diagramLinks/all", null);
        assertEquals("[]", ok("GET", "alice", "/diagramLinks/space/DEMO/names", null));
    }

    @Test
    void diagramsAreFoundInASpaceAndUnderARootPage() throws Exception {
        // Space search lists diagrams with their names, and bob gets 403 for TEAM. Page search
        // covers the page and its descendants, and start skips results: 1 drops the first, and 2
        // leaves none.
        String demo = ok("GET", "bob", "/diagrams/search/space/DEMO", null);
        assertTrue(demo.contains("\"diagramName\":\"Order handling\"") && demo.contains("\"diagramName\":\"Pricing\""), demo);
        assertEquals(403, call("GET", "bob", "/diagrams/search/space/TEAM", null).statusCode());
        String tree = ok("GET", "bob", "/diagrams/search/page/65545", null);
        assertTrue(tree.contains("bpmn-order-1") && tree.contains("bpmn-ship-1") && !tree.contains("Pricing"), tree);
        assertEquals("[]", ok("GET", "bob", "/diagrams/search/page/65545?start=2", null));
        assertFalse(ok("GET", "bob", "/diagrams/search/page/65545?start=1", null).contains("bpmn-order-1"));
    }

    @Test
    void macroUsageAndCloudMigrationExportComeInPartsForAdministrators() throws Exception {
        // Usage analysis gives a total per macro and the pages using it, and only admin may run
        // it.
        String usage = ok("GET", "admin", "/macroUsageAnalysis", null);
        assertTrue(usage.contains("\"total\":2") && usage.contains("\"total\":1") && usage.contains("\"pageId\":65547"), usage);
        assertEquals(403, call("GET", "alice", "/macroUsageAnalysis", null).statusCode());

        // The export returns one page per call together with the next start, where -1 marks the
        // end. A negative start answers 400 with a message naming both parameters, and a non-admin
        // gets 403 with a message.
        String first = ok("GET", "admin", "/cloud-migration/page-info/export?nextStart=0&workerCount=1", null);
        assertTrue(first.contains("\"nextStart\":1") && first.contains("\"diagramName\":\"Order handling\""), first);
        assertTrue(ok("GET", "admin", "/cloud-migration/page-info/export?nextStart=1&workerCount=1", null).contains("\"nextStart\":-1"));
        HttpResponse<String> bad = call("GET", "admin", "/cloud-migration/page-info/export?nextStart=-1&workerCount=1", null);
        assertEquals(400, bad.statusCode());
        assertEquals("{\"message\":\"Invalid parameters: nextStart=-1, workerCount=1\"}", bad.body());
        HttpResponse<String> refused = call("GET", "alice", "/cloud-migration/page-info/export?nextStart=0&workerCount=1", null);
        assertEquals(403, refused.statusCode());
        assertEquals("{\"message\":\"Only Confluence administrators may do this.\"}", refused.body());
    }

    @Test
    void processNetPositionsAreStoredByEditorsAndReadInParts() throws Exception {
        // Positions are merged by nodeId: the second PUT moves a and keeps b, and coordinates come
        // back as doubles. start skips entries, so start=1 leaves only b.
        String nodes = "[{\"nodeId\":\"a\",\"x\":1,\"y\":2},{\"nodeId\":\"b\",\"x\":3,\"y\":4}]";
        assertEquals(403, call("PUT", "bob", "/processNetPositions/65547/pn-landscape-1", nodes).statusCode());
        ok("PUT", "alice", "/processNetPositions/65547/pn-landscape-1", nodes);
        ok("PUT", "alice", "/processNetPositions/65547/pn-landscape-1", "[{\"nodeId\":\"a\",\"x\":5,\"y\":6}]");
        assertEquals("[{\"nodeId\":\"a\",\"x\":5.0,\"y\":6.0},{\"nodeId\":\"b\",\"x\":3.0,\"y\":4.0}]",
                ok("GET", "bob", "/processNetPositions/65547/pn-landscape-1", null));
        assertEquals("[{\"nodeId\":\"b\",\"x\":3.0,\"y\":4.0}]",
                ok("GET", "bob", "/processNetPositions/65547/pn-landscape-1?start=1&limit=500", null));
        // Positions are stored per page, so writing the same net id under 65540 leaves those of
        // 65547 unchanged.
        ok("PUT", "alice", "/processNetPositions/65540/pn-landscape-1", "[{\"nodeId\":\"b\",\"x\":0,\"y\":0}]");
        assertTrue(ok("GET", "bob", "/processNetPositions/65547/pn-landscape-1", null).contains("\"x\":3.0"));
    }

    @Test
    void pagePropertyAndBreadcrumbLinkFromTheSiteBaseUrl() throws Exception {
        // Returned URLs are built from the running port, so the expected base is derived the same
        // way.
        String base = "http://127.0.0.1:" + host.getPort();
        String property = ok("GET", "bob", "/pageproperty/?pageId=65546", null);
        assertTrue(property.contains("\"title\":\"Shipping process\",\"url\":\"" + base + "/pages/viewpage.action?pageId=65546\"")
                && property.contains("\"spaceName\":\"Demo space\""), property);
        // The breadcrumb lists the space first, then each ancestor down to the page itself; a page
        // bob may not view answers 403.
        assertEquals("[{\"id\":98305,\"title\":\"Demo space\",\"url\":\"" + base + "/display/DEMO\"},{\"id\":65537,\"title\":"
                + "\"Demo home\",\"url\":\"" + base + "/pages/viewpage.action?pageId=65537\"},{\"id\":65545,\"title\":\"Order "
                + "process\",\"url\":\"" + base + "/pages/viewpage.action?pageId=65545\"},{\"id\":65546,\"title\":\"Shipping "
                + "process\",\"url\":\"" + base + "/pages/viewpage.action?pageId=65546\"}]",
                ok("GET", "bob", "/pageproperty/breadcrumb?pageId=65546", null));
        assertEquals(403, call("GET", "bob", "/pageproperty/breadcrumb?pageId=65544", null).statusCode());
    }

    @Test
    void settingsWhitelistUserPropertiesNotificationsAndUpgradeWorkAsInTheDmnApp() throws Exception {
        // After editing is restricted and DEMO is whitelisted, alice may edit 65545 and bob sees
        // DEMO as allowed.
        ok("POST", "admin", "/settings", "{\"restricted\":true}");
        ok("POST", "admin", "/spaces", "{\"key\":\"DEMO\"}");
        assertEquals("true", ok("GET", "alice", "/settings/canEdit/65545", null));
        assertEquals("true", ok("GET", "bob", "/spaces/DEMO", null));
        // User properties are stored as strings, so the boolean true reads back as the string
        // true; deleting an unset property answers 204.
        ok("PUT", "bob", "/user/uxInfoScreen", "{\"value\":true}");
        assertEquals("{\"value\":\"true\"}", ok("GET", "bob", "/user/bob/UX_INFO_SCREEN", null));
        assertEquals(204, call("DELETE", "bob", "/user/github", null).statusCode());
        // Sending a notification answers with the users it was sent to.
        assertEquals("[\"bob\"]", ok("PUT", "alice", "/notifications/sendNotification",
                "{\"urlBpmnDiagram\":\"/pages/viewpage.action?pageId=65545\",\"mentionedUsers\":[\"bob\"]}"));
        // The upgrade converts one macro, and the page body then carries the enterprise macro name
        // together with a macro id.
        assertEquals("{\"upgradedMacros\":1}", ok("GET", "admin", "/upgrade", null));
        assertTrue(body(65545).contains("ac:name=\"vbcp-macro-enterprise\" ac:macro-id=\"e2a2b3c4-0003\""), body(65545));
    }

    @Test
    void licenceComesFromUpmWhichHasNone() throws Exception {
        // With no license the answers are 0 days left and INVALID, and anonymous calls answer 401.
        assertEquals("0", ok("GET", "bob", "/license/expiryDaysLeft", null));
        assertEquals("\"INVALID\"", ok("GET", "bob", "/license/licenseType", null));
        assertEquals(401, call("GET", null, "/license/licenseType", null).statusCode());
    }
}
