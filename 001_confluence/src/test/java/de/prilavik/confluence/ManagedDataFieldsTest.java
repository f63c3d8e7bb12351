/*
 * Runs the field app end to end: each test installs ManagedDataFieldsStart into a fresh host built
 * from the default site data, starts it and talks to it over HTTP as alice, bob, admin or
 * anonymously. Assertions check REST status codes and JSON bodies and also the stored page bodies,
 * so they cover how definitions, instances and the field macros on pages are kept in step. The
 * host is rebuilt before each test and stopped after it, so no state carries over between tests.
 */
package de.prilavik.confluence;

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

class ManagedDataFieldsTest {

    private static final String REST = "/rest/managed-data-fields/1.0";
    /**
     * One complex definition with a DROPDOWN attribute, whose predefined values are open at index
     * 0 and done at index 1, and a USER attribute with none. Tests derive variants by string
     * replacement on this JSON, for example by swapping the name or the -demo id suffix.
     */
    private static final String DEFINITION = "{\"vcfcpDefinitionId\":\"vcfcpDefinitionId-demo\",\"vcfcpType\":\"vCFCP_COMPLEX\","
            + "\"name\":\"Status\",\"description\":\"Project status\",\"displayModeConfluencePage\":true,"
            + "\"displayModeBpmnModeler\":false,\"dataAttributes\":["
            + "{\"vcfcpAttributeId\":\"vcfcpAttributeId-state\",\"type\":\"DROPDOWN\",\"label\":\"State\",\"orderIndex\":0,"
            + "\"description\":\"\",\"predefinedValues\":[{\"type\":\"STRING\",\"value\":\"open\",\"orderIndex\":0},"
            + "{\"type\":\"STRING\",\"value\":\"done\",\"orderIndex\":1}]},"
            + "{\"vcfcpAttributeId\":\"vcfcpAttributeId-owner\",\"type\":\"USER\",\"label\":\"Owner\",\"orderIndex\":1,"
            + "\"description\":\"\",\"predefinedValues\":[]}]}";

    private Host host;
    private HttpTestClient http;

    @BeforeEach
    void start() throws Exception {
        host = new Host(Site.readDefault());
        host.install(new ManagedDataFieldsStart());
        // Port 0 is passed to start; the client is bound to whatever start returns.
        http = new HttpTestClient(host.start(0));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    /**
     * Every call through this helper is made as alice with a JSON content type; calls as other
     * users or anonymous go through http directly.
     */
    private HttpResponse<String> call(String method, String path, String body) throws Exception {
        return http.send(method, REST + path, "alice", "application/json", body);
    }

    /**
     * Builds the update body for an instance. The value is itself a JSON document, so it is
     * serialized again with Gson and embedded as a JSON string; vbcpModelId is left empty.
     */
    private static String instance(String instanceId, String pageId, String macroId, String state, String owner) {
        String value = "{\"dataAttributes\":[{\"vcfcpAttributeId\":\"vcfcpAttributeId-state\",\"type\":\"DROPDOWN\","
                + "\"label\":\"State\",\"orderIndex\":0,\"values\":[\"" + state + "\"]},{\"vcfcpAttributeId\":"
                + "\"vcfcpAttributeId-owner\",\"type\":\"USER\",\"label\":\"Owner\",\"orderIndex\":1,\"values\":[\"" + owner + "\"]}]}";
        return "{\"vcfcpInstanceId\":\"" + instanceId + "\",\"vcfcpDefinitionId\":\"vcfcpDefinitionId-demo\",\"pageid\":\""
                + pageId + "\",\"macroid\":\"" + macroId + "\",\"vbcpModelId\":\"\",\"value\":" + new com.google.gson.Gson().toJson(value) + "}";
    }

    /**
     * Reads the stored page body straight from the page manager, not over REST, to see what the
     * app wrote into macro parameters.
     */
    private String body(long pageId) {
        return host.getPageManager().getPage(pageId).getBodyAsString();
    }

    /**
     * Shared setup: the definition plus one instance on page 65541, bound to macro f1a2b3c4-0001,
     * with state open and an owner user key. Both calls must answer 201.
     */
    private void addDefinitionAndDemoInstance() throws Exception {
        assertEquals(201, call("POST", "/fielddefinitions/add", DEFINITION).statusCode());
        assertEquals(201, call("POST", "/fieldinstances/update",
                instance("vcfcpInstanceId-demo-1", "65541", "f1a2b3c4-0001", "open", "ff8080817a1b2c3d0002")).statusCode());
    }

    @Test
    void definitionsAreAddedFoundListedAndRejectedWhenInvalid() throws Exception {
        HttpResponse<String> added = call("POST", "/fielddefinitions/add", DEFINITION);
        assertEquals(201, added.statusCode());
        assertTrue(added.body().contains("\"predefinedValues\":[{\"type\":\"STRING\",\"value\":\"open\""), added.body());
        // Adding the same definition twice answers 409, and a copy with an empty name answers 400.
        assertEquals(409, call("POST", "/fielddefinitions/add", DEFINITION).statusCode());
        assertEquals(400, call("POST", "/fielddefinitions/add", DEFINITION.replace("\"Status\"", "\"\"")).statusCode());

        // The same GET path accepts either a name or a definition id; an unknown key answers 204
        // with no content rather than 404.
        assertTrue(call("GET", "/fielddefinitions/Status", null).body().contains("\"label\":\"Owner\""));
        assertTrue(call("GET", "/fielddefinitions/vcfcpDefinitionId-demo", null).body().contains("\"name\":\"Status\""));
        assertEquals(204, call("GET", "/fielddefinitions/Unknown", null).statusCode());
        assertTrue(call("GET", "/fielddefinitions/all", null).body().startsWith("[{\"vcfcpDefinitionId\":\"vcfcpDefinitionId-demo\""));
    }

    @Test
    void editingADefinitionUpdatesTheFieldMacrosOnPages() throws Exception {
        addDefinitionAndDemoInstance();
        // The edit renames the definition and removes the predefined value open, which leaves done
        // as the only one.
        String edited = DEFINITION.replace("\"Status\"", "\"Project state\"").replace("{\"type\":\"STRING\",\"value\":\"open\",\"orderIndex\":0},", "");

        HttpResponse<String> response = call("PUT", "/fielddefinitions/edit/vcfcpDefinitionId-demo", edited);

        assertEquals(200, response.statusCode());
        // Both page 65542 and the page holding the instance carry the definition name as a macro
        // parameter, and both are rewritten by the edit.
        assertTrue(body(65542).contains("<ac:parameter ac:name=\"vcfcpDefinitionName\">Project state</ac:parameter>"), body(65542));
        assertTrue(body(65541).contains("<ac:parameter ac:name=\"vcfcpDefinitionName\">Project state</ac:parameter>"), body(65541));
        // "open" is no longer predefined: the synced fallback value keeps it as an outdated predefined value
        assertTrue(body(65541).contains("%22value%22%3A%22open%22%2C%22orderIndex%22%3A1%2C%22outdated%22%3Atrue"), body(65541));
        // Editing a definition id that does not exist answers 409, not 404.
        assertEquals(409, call("PUT", "/fielddefinitions/edit/vcfcpDefinitionId-none",
                edited.replace("vcfcpDefinitionId-demo", "vcfcpDefinitionId-none")).statusCode());
    }

    @Test
    void definitionsAreDeletedByNameByIdAndAll() throws Exception {
        // Three definitions with distinct ids and names are added, so deletion by name, deletion
        // by id and the bulk delete can each be observed.
        call("POST", "/fielddefinitions/add", DEFINITION);
        call("POST", "/fielddefinitions/add", DEFINITION.replace("-demo", "-second").replace("\"Status\"", "\"Second\""));
        call("POST", "/fielddefinitions/add", DEFINITION.replace("-demo", "-third").replace("\"Status\"", "\"Third\""));

        assertEquals(200, call("DELETE", "/fielddefinitions/delete/Status", null).statusCode());
        assertEquals(200, call("DELETE", "/fielddefinitions/delete/vcfcpDefinitionId-second", null).statusCode());
        String all = call("GET", "/fielddefinitions/all", null).body();
        assertFalse(all.contains("\"Status\"") || all.contains("\"Second\""), all);
        assertTrue(all.contains("\"Third\""), all);

        // The bulk delete is admin-only: alice gets 403 and admin 200, and the list is then an
        // empty JSON array.
        assertEquals(403, call("DELETE", "/fielddefinitions/delete/wipeAllDefinitions/", null).statusCode());
        assertEquals(200, http.send("DELETE", REST + "/fielddefinitions/delete/wipeAllDefinitions/", "admin", null, null).statusCode());
        assertEquals("[]", call("GET", "/fielddefinitions/all", null).body());
    }

    @Test
    void instancesAreSyncedWrittenIntoTheirMacroAndFound() throws Exception {
        addDefinitionAndDemoInstance();

        // The instance value is written into the macro's fallbackValue parameter in
        // percent-encoded form, so these assertions match encoded text.
        assertTrue(body(65541).contains("<ac:parameter ac:name=\"fallbackValue\">%7B%22dataAttributes%22"), body(65541));
        assertTrue(body(65541).contains("%22values%22%3A%5B%22open%22%5D"), body(65541));
        String byMacroId = call("GET", "/fieldinstances/f1a2b3c4-0001", null).body();
        assertTrue(byMacroId.contains("\"vcfcpInstanceId\":\"vcfcpInstanceId-demo-1\""), byMacroId);
        // synced with the definition: the predefined values came into the value
        assertTrue(byMacroId.contains("\\\"value\\\":\\\"done\\\""), byMacroId);
        assertTrue(call("GET", "/fieldinstances/vcfcpInstanceId/vcfcpInstanceId-demo-1", null).body().contains("\"pageid\":\"65541\""));
        assertTrue(call("GET", "/fieldinstances/getInstancesOfPage/65541", null).body().contains("vcfcpInstanceId-demo-1"));
        // A missing macro id answers 404, while a missing instance id answers 204; the two lookups
        // report a miss differently.
        assertEquals(404, call("GET", "/fieldinstances/no-such-macro", null).statusCode());
        assertEquals(204, call("GET", "/fieldinstances/vcfcpInstanceId/vcfcpInstanceId-none", null).statusCode());

        // Posting the same instance id again with state done rewrites the fallbackValue on the
        // page.
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-demo-1", "65541", "f1a2b3c4-0001", "done", "x"));
        assertTrue(body(65541).contains("%22values%22%3A%5B%22done%22%5D"), body(65541));
    }

    @Test
    void instancesOfADefinitionAreThoseOnPagesTheUserMayView() throws Exception {
        addDefinitionAndDemoInstance();
        // This second instance sits on page 65540, which bob may not view. alice sees both
        // instances, and bob sees only the one on 65541.
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-team-1", "65540", "t-1", "done", "x"));

        String forBob = http.get(REST + "/fieldinstances/vcfcpDefinitionId/vcfcpDefinitionId-demo", "bob").body();
        assertTrue(forBob.contains("vcfcpInstanceId-demo-1") && !forBob.contains("vcfcpInstanceId-team-1"), forBob);
        String forAlice = http.get(REST + "/fieldinstances/vcfcpDefinitionId/vcfcpDefinitionId-demo", "alice").body();
        assertTrue(forAlice.contains("vcfcpInstanceId-demo-1") && forAlice.contains("vcfcpInstanceId-team-1"), forAlice);
    }

    @Test
    void macroIdAndValueAreUpdatedAndInstancesDeleted() throws Exception {
        addDefinitionAndDemoInstance();
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-demo-2", "65541", "m-2", "done", "x"));
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-demo-3", "65541", "m-3", "done", "x"));

        // setMacroId answers with the changed instance; an unknown instance id gives 404.
        assertTrue(call("PUT", "/fieldinstances/setMacroId/vcfcpInstanceId-demo-1/m-1", null).body().contains("\"macroid\":\"m-1\""));
        assertEquals(404, call("PUT", "/fieldinstances/setMacroId/vcfcpInstanceId-none/m-1", null).statusCode());
        // Posting a raw value to a macro id replaces the stored value as given, and the response
        // shows it as an escaped JSON string. An unknown macro id on this path answers 409.
        HttpResponse<String> updated = call("POST", "/fieldinstances/m-1", "{\"dataAttributes\":[]}");
        assertTrue(updated.body().contains("\"value\":\"{\\\"dataAttributes\\\":[]}\""), updated.body());
        assertEquals(409, call("POST", "/fieldinstances/no-such-macro", "{}").statusCode());

        // Instances can be deleted by macro id and by instance id, so only demo-3 may remain. The
        // wipe is admin-only, like the one for definitions.
        assertEquals(200, call("DELETE", "/fieldinstances/delete/m-1", null).statusCode());
        assertEquals(200, call("DELETE", "/fieldinstances/delete/instanceId/vcfcpInstanceId-demo-2", null).statusCode());
        String all = call("GET", "/fieldinstances/all", null).body();
        assertTrue(!all.contains("demo-1") && !all.contains("demo-2") && all.contains("demo-3"), all);
        assertEquals(403, call("DELETE", "/fieldinstances/delete/wipeAllInstances", null).statusCode());
        assertEquals(200, http.send("DELETE", REST + "/fieldinstances/delete/wipeAllInstances", "admin", null, null).statusCode());
        assertEquals("[]", call("GET", "/fieldinstances/all", null).body());
    }

    @Test
    void confluenceInfoIsLimitedToWhatTheUserMayView() throws Exception {
        // bob is offered only the demo space, while alice also gets the team space. getSpaceById
        // still returns the team space to bob, but its page id list is empty for him.
        assertEquals("[{\"name\":\"Demo space\",\"id\":\"98305\"}]",
                http.get(REST + "/confluenceservice/getUserAllowedSpaces", "bob").body());
        assertTrue(http.get(REST + "/confluenceservice/getUserAllowedSpaces", "alice").body().contains("Team space"));
        assertEquals("{\"name\":\"Team space\",\"id\":\"98306\"}", http.get(REST + "/confluenceservice/getSpaceById/98306", "bob").body());
        assertEquals("[]", http.get(REST + "/confluenceservice/getPageIdsOfSpace/98306", "bob").body());
        assertEquals("[\"65540\",\"65544\"]", http.get(REST + "/confluenceservice/getPageIdsOfSpace/98306", "alice").body());
        assertEquals("true", http.get(REST + "/confluenceservice/hasGroupMembers/demo-editors", "bob").body());
        assertEquals("false", http.get(REST + "/confluenceservice/hasGroupMembers/no-such-group", "bob").body());

        String path = REST + "/confluenceservice/updateInstanceParam/65541/";
        // The instance parameter update takes a text/plain body; without a user it answers 401.
        assertEquals(401, http.send("PUT", path + "vcfcpInstanceId-demo-1/fallbackValue", null, "text/plain", "x").statusCode());
        // The page version is read first, so the test can show that one successful update adds
        // exactly one version.
        int version = host.getPageManager().getPage(65541).getVersion();
        // The body is stored as given, so an already encoded value such as new%20value stays
        // encoded in the parameter.
        assertEquals(200, http.send("PUT", path + "vcfcpInstanceId-demo-1/fallbackValue", "alice", "text/plain", "new%20value").statusCode());
        assertTrue(body(65541).contains("<ac:parameter ac:name=\"fallbackValue\">new%20value</ac:parameter>"), body(65541));
        assertEquals(version + 1, host.getPageManager().getPage(65541).getVersion());
        // The path segment must be an instance id; passing the macro id f1a2b3c4-0001 answers 400.
        assertEquals(400, http.send("PUT", path + "f1a2b3c4-0001/fallbackValue", "alice", "text/plain", "x").statusCode());
    }

    @Test
    void anonymousCallsChangeNothing() throws Exception {
        addDefinitionAndDemoInstance();
        // Each row holds the method, path and body of one write call, and every one of them must
        // answer 401 without a user.
        String[][] calls = {{"POST", "/fielddefinitions/add", DEFINITION.replace("\"Status\"", "\"Other\"")},
                {"PUT", "/fielddefinitions/edit/vcfcpDefinitionId-demo", DEFINITION}, {"DELETE", "/fielddefinitions/delete/Status", null},
                {"DELETE", "/fielddefinitions/delete/wipeAllDefinitions/", null},
                {"POST", "/fieldinstances/update", instance("vcfcpInstanceId-demo-2", "65541", "m-2", "done", "x")},
                {"PUT", "/fieldinstances/setMacroId/vcfcpInstanceId-demo-1/m-1", null}, {"POST", "/fieldinstances/f1a2b3c4-0001", "{}"},
                {"DELETE", "/fieldinstances/delete/f1a2b3c4-0001", null},
                {"DELETE", "/fieldinstances/delete/instanceId/vcfcpInstanceId-demo-1", null}, {"DELETE", "/fieldinstances/delete/wipeAllInstances", null}};
        for (String[] c : calls) {
            assertEquals(401, http.send(c[0], REST + c[1], null, "application/json", c[2]).statusCode(), c[1]);
        }
        // Afterwards the demo instance is still found by its macro id, which shows the rejected
        // calls left it in place.
        assertTrue(call("GET", "/fieldinstances/f1a2b3c4-0001", null).body().contains("vcfcpInstanceId-demo-1"));
    }

    @Test
    void licenseAnswersAsForNoLicense() throws Exception {
        // Without a license the REST endpoints answer NO LICENSE, 0 days left and INVALID, and the
        // servlet page says License missing!
        assertEquals("NO LICENSE", call("GET", "/license/expiryDate", null).body());
        assertEquals("0", call("GET", "/license/expiryDaysLeft", null).body());
        assertEquals("\"INVALID\"", call("GET", "/license/licenseType", null).body());
        assertEquals("License missing!", http.get("/plugins/servlet" + ManagedDataFieldsStart.LICENSE_SERVLET, null).body().trim());
    }

    @Test
    void viewingAPageDropsInstancesWithoutMacroAndTrashingDropsAll() throws Exception {
        addDefinitionAndDemoInstance();
        // Instance vcfcpInstanceId-removed is stored for page 65541 under macro id m-9, which does
        // not occur in that page's body.
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-removed", "65541", "m-9", "done", "x"));
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-team-1", "65540", "t-1", "done", "x"));

        // Merely viewing the page, even as bob, makes the app drop the page's instances whose
        // macro is not on the page.
        http.get("/pages/viewpage.action?pageId=65541", "bob");
        String onPage = call("GET", "/fieldinstances/getInstancesOfPage/65541", null).body();
        assertTrue(onPage.contains("vcfcpInstanceId-demo-1") && !onPage.contains("vcfcpInstanceId-removed"), onPage);

        // Deleting the page through the content REST API needs rights bob lacks. After alice
        // deletes it, its instances are gone while the one on 65540 stays.
        assertEquals(403, http.send("DELETE", "/rest/api/content/65541", "bob", null, null).statusCode());
        assertEquals(204, http.send("DELETE", "/rest/api/content/65541", "alice", null, null).statusCode());
        String all = call("GET", "/fieldinstances/all", null).body();
        assertTrue(!all.contains("vcfcpInstanceId-demo-1") && all.contains("vcfcpInstanceId-team-1"), all);
    }

    @Test
    void pdfExportRendersQueriesAndInstancesAsTables() throws Exception {
        addDefinitionAndDemoInstance();
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-demo-2", "65537", "m-2", "done", "x"));
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-team-1", "65540", "t-1", "open", "x"));

        // The PDF output of page 65542 renders the query as a line with the definition name, the
        // space restriction and a table of matching instances with the owner's display name.
        // Instances on the other two pages do not appear.
        String query = http.get("/pages/viewpage.action?pageId=65542&outputType=pdf", "alice").body();
        assertTrue(query.contains("<p><b>Field query:</b> Status</p><p><i>Space</i>: Demo space</p>"), query);
        assertTrue(query.contains(">Project status</td>") && query.contains(">Alice Editor</td>"), query);
        assertFalse(query.contains(">Demo home</td>") || query.contains(">Team decisions</td>"), query);

        // A new query page searches by values across all spaces for the demo instance's owner user
        // key, so only that instance's page is listed.
        host.getPageManager().addPage(new Page(70001, host.getSpaceManager().getSpace("DEMO"), "Owners", null,
                "<ac:structured-macro ac:name=\"managed-data-field-query-macro\"><ac:parameter ac:name=\"vcfcpDefinitionId\">"
                        + "vcfcpDefinitionId-demo</ac:parameter><ac:parameter ac:name=\"spaceIdRestriction\">all</ac:parameter>"
                        + "<ac:parameter ac:name=\"searchMode\">values</ac:parameter><ac:parameter ac:name=\"vcfcpAttributeId-owner\">"
                        + "[\"ff8080817a1b2c3d0002\"]</ac:parameter></ac:structured-macro>"));
        String owners = http.get("/pages/viewpage.action?pageId=70001&outputType=pdf", "alice").body();
        assertTrue(owners.contains("<tr> <th>Owner</th><td> Alice Editor</td></tr>"), owners);
        assertTrue(owners.contains(">Project status</td>") && !owners.contains(">Team decisions</td>"), owners);
        // Replacing the attribute id in the parameter with one the definition lacks makes the
        // table fall back to the raw id as the row header.
        host.getPageManager().addPage(new Page(70002, host.getSpaceManager().getSpace("DEMO"), "Gone", null, body(70001).replace("-owner", "-gone")));
        String gone = http.get("/pages/viewpage.action?pageId=70002&outputType=pdf", "alice").body();
        assertTrue(gone.contains("<tr> <th>vcfcpAttributeId-gone</th>"), gone);

        String instance = http.get("/pages/viewpage.action?pageId=65541&outputType=pdf", "bob").body();
        assertTrue(instance.contains(">State</th>") && instance.contains(">open</td>") && instance.contains(">Alice Editor</td>"), instance);
        // An owner value of undefined cannot be resolved to a user and renders as Unknown user.
        call("POST", "/fieldinstances/update", instance("vcfcpInstanceId-demo-1", "65541", "f1a2b3c4-0001", "open", "undefined"));
        instance = http.get("/pages/viewpage.action?pageId=65541&outputType=pdf", "bob").body();
        assertTrue(instance.contains(">Unknown user</td>"), instance);

        // Once the definition is deleted, the query page renders a notice instead of a table.
        call("DELETE", "/fielddefinitions/delete/Status", null);
        String deleted = http.get("/pages/viewpage.action?pageId=65542&outputType=pdf", "alice").body();
        assertTrue(deleted.contains("The field definition of this query has been deleted."), deleted);
    }
}
