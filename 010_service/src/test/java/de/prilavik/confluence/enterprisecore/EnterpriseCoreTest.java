/*
 * Exercises attachment renaming through the REST resource, and the storing, lookup, naming,
 * updating and deletion of diagram links, against a Host built from the default site data. setUp
 * builds a new Host and new wrappers for each test, and the thread's logged-in user is cleared
 * after each test, so renamed attachments, stored links and log-ins do not carry over into other
 * tests. Page ids such as 65539 or 65543 and the users alice and bob refer to that site data; the
 * assertions fix which page lies in which space.
 */
package de.prilavik.confluence.enterprisecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import de.prilavik.confluence.enterprisecore.ao.DiagramLink;
import de.prilavik.confluence.enterprisecore.ao.EnabledSpace;
import de.prilavik.confluence.enterprisecore.model.DiagramLinkModel;
import de.prilavik.confluence.enterprisecore.model.DiagramLinkWithNameModel;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;
import de.prilavik.confluence.enterprisecore.rest.AttachmentHandlerResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;
import de.prilavik.confluence.enterprisecore.service.ConfigurationService;
import de.prilavik.confluence.enterprisecore.service.DiagramLinkService;
import de.prilavik.confluence.enterprisecore.service.PluginServiceImpl;
import de.prilavik.confluence.enterprisecore.service.SerializationService;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluenceAttachmentManagerWrapper;
import de.prilavik.confluence.enterprisecore.service.confluence.wrapper.ConfluencePageManagerWrapper;

import jakarta.ws.rs.core.Response;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.confluence.Host;
import standin.confluence.Site;

class EnterpriseCoreTest {

    /**
     * The same DMN macro name serves as both the source and the target macro name of every link
     * below.
     */
    private static final String DMN = MacroNameEnum.DMN.getMacroName();

    private Host host;
    private AuthValidator authValidator;
    private ConfluencePageManagerWrapper pages;
    private ConfluenceAttachmentManagerWrapper attachments;
    /**
     * This has no dependencies, so one instance is shared, unlike the host-bound objects rebuilt
     * in setUp.
     */
    private final SerializationService serializationService = new SerializationService();

    @BeforeEach
    void setUp() throws Exception {
        host = new Host(Site.readDefault());
        authValidator = new AuthValidator(host.getUserAccessor(), host.getSpacePermissionManager(),
                host.getPermissionManager(), host.getPageManager());
        pages = new ConfluencePageManagerWrapper(host.getPageManager());
        attachments = new ConfluenceAttachmentManagerWrapper(host.getAttachmentManager());
    }

    @AfterEach
    void logOut() {
        // Without this reset, a user set by logIn would stay on the thread for later tests.
        AuthenticatedUserThreadLocal.reset();
    }

    private void logIn(String user) {
        AuthenticatedUserThreadLocal.set(host.getUserAccessor().getUserByName(user));
    }

    /**
     * Looks up the latest version by name, so it gives null once the attachment has been renamed
     * away.
     */
    private Attachment attachment(long pageId, String name) {
        return host.getAttachmentManager().getAttachment(host.getPageManager().getPage(pageId), name);
    }

    @Test
    void renamingAnAttachmentKeepsItsVersionsAndRefusesATakenOrUnknownName() {
        AttachmentHandlerResource resource = new AttachmentHandlerResource(pages, attachments, serializationService);
        // The id is read before the rename so that the test can show that the rename keeps the
        // same attachment entity rather than creating a new one.
        long id = attachment(65539, "Customer discount.dmn").getId();

        Response renamed = resource.renameAttachment("65539", "Customer discount.dmn", "Discounts.dmn");
        assertEquals(200, renamed.getStatus());
        assertEquals("{\"attachmentId\":" + id + ",\"newAttachmentId\":" + id
                + ",\"attachmentName\":\"Customer discount.dmn\",\"newAttachmentName\":\"Discounts.dmn\"}", renamed.getEntity());
        assertNull(attachment(65539, "Customer discount.dmn"));
        // The renamed attachment is expected at version 2, so the move adds a version under the
        // new name.
        assertEquals(2, attachment(65539, "Discounts.dmn").getVersion());

        // Adds an attachment named Other.dmn to the page so that the next rename targets a taken
        // name and must give 409.
        host.getAttachmentManager().addVersion(host.getPageManager().getPage(65539), "Other.dmn", new byte[0],
                null, new java.util.Date(), "");
        Response taken = resource.renameAttachment("65539", "Discounts.dmn", "Other.dmn");
        assertEquals(409, taken.getStatus());
        // The message arrives as a JSON string, hence the surrounding quotes in the expected
        // entity.
        assertEquals("\"Attachment file with this name already exists at pageId 65539.\"", taken.getEntity());

        // The message itself quotes the file name, and JSON encoding escapes those quotes; the
        // Java literal "\\\"" matches that backslash-quote pair in the entity.
        assertTrue(resource.renameAttachment("65539", "Missing.dmn", "New.dmn").getEntity().toString()
                .contains("Missing.dmn\\\" not found"));
        // A null page id is rejected with 400 before any lookup.
        assertEquals(400, resource.renameAttachment(null, "Discounts.dmn", "New.dmn").getStatus());
    }

    @Test
    void diagramLinksAreStoredUpdatedFoundAndDeletedAndNamedOnlyWhereTheUserMayView() {
        ActiveObjects ao = host.createActiveObjects("enterprisecore-test", DiagramLink.class, EnabledSpace.class);
        DiagramLinkService links = new DiagramLinkService(new PluginServiceImpl(MacroNameEnum.DMN), host.getSpaceManager(),
                host.getPageManager(), ao, new ConfigurationService(host.getPageManager(), host.getXhtmlContent()), authValidator);
        DiagramLinkModel toPricing = new DiagramLinkModel(null, 65544L, "dmn-budget-1", DMN, DMN, null, 65543L,
                "dmn-pricing-1", "Price", "decision");
        DiagramLinkModel toBudget = new DiagramLinkModel(null, 65543L, "dmn-pricing-1", DMN, DMN, null, 65544L,
                "dmn-budget-1", "Budget", "decision");
        links.putLinkAnyCase(toPricing);
        links.putLinkAnyCase(toBudget);

        // Only toBudget leaves page 65543, so exactly one link is expected. Its space keys show
        // that 65543 lies in DEMO and 65544 in TEAM.
        List<DiagramLinkModel> outgoing = links.getOutgoingLinksForPageIdAndVbcpEntId(65543L, "dmn-pricing-1", 0, 10);
        assertEquals(1, outgoing.size());
        assertEquals("DEMO", outgoing.get(0).getSourceSpaceKey());
        assertEquals("TEAM", outgoing.get(0).getTargetSpaceKey());
        // toPricing starts on page 65544 in TEAM, so that space has exactly one outgoing link.
        assertEquals(1, links.getOutgoingLinksForSpaceKey("TEAM", 0, 10).size());

        logIn("alice");
        List<DiagramLinkWithNameModel> incoming = links.getIncomingLinksWithNameForPageIdAndVbcpEntId(null, 65543L,
                "dmn-pricing-1", 0, 10);
        // The names are diagram names taken for the pages, not the link's element name "Price".
        assertEquals("Budget", incoming.get(0).getSourceDiagramName());
        assertEquals("Pricing", incoming.get(0).getTargetDiagramName());
        assertEquals(1, links.getAllLinksWithNamesForPageTree(null, host.getPageManager().getPage(65537), 0, 10).size());
        logIn("bob");
        // bob gets an empty list for DEMO where alice got links, which the test name ties to bob's
        // view rights.
        assertEquals(List.of(), links.getAllLinksWithNamesForSpace(null, "DEMO", 0, 10));

        DiagramLinkModel renamed = new DiagramLinkModel("DEMO", 65543L, "dmn-pricing-1", DMN, DMN, "TEAM", 65540L,
                "dmn-budget-1", "Team budget", "decision");
        links.updateLink(toBudget, renamed);
        assertEquals("Team budget", links.getIncomingLinksForPageId(65540L, 0, 10).get(0).getElementName());
        assertEquals(List.of(), links.getIncomingLinksForPageId(65544L, 0, 10));
        links.deleteLink(renamed);
        assertEquals(List.of(), links.getOutgoingLinksForPageId(65543L, 0, 10));
        // Only toPricing is left at this point; after it is cleared, page 65543 has no incoming
        // links.
        links.deleteAllLinks();
        assertEquals(List.of(), links.getIncomingLinksForPageId(65543L, 0, 10));
    }
}
