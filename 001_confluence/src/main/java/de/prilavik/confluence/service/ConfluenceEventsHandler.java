package de.prilavik.confluence.service;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import de.prilavik.confluence.model.MacroNamesEnum;
import de.prilavik.confluence.rest.FieldInstanceModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * This Class triggers an action when a confluence event happens.
 */
public class ConfluenceEventsHandler implements InitializingBean, DisposableBean {

    /**
     * Collected field-instance ids are matched to stored rows with List.contains, so each view
     * costs about macros × stored instances string comparisons.
     */
    private static final Logger log = LoggerFactory.getLogger(ConfluenceEventsHandler.class);
    private final EventPublisher eventPublisher;
    private final XhtmlContent xhtmlContent;
    private final FieldDefinitionService fieldDefinitionService;

    @Inject
    public ConfluenceEventsHandler(EventPublisher eventPublisher, XhtmlContent xhtmlContent, FieldDefinitionService fieldDefinitionService) {
        this.eventPublisher = eventPublisher;
        this.xhtmlContent = xhtmlContent;
        this.fieldDefinitionService = fieldDefinitionService;
    }

    //register the listener after all properties are set
    public void afterPropertiesSet() throws Exception {
        // The listener is registered only after construction, so events are never delivered to a
        // half-built handler.
        eventPublisher.register(this);
    }

    public void destroy() throws Exception {
        // Unregistering on destroy keeps the publisher from calling this handler after its bean
        // has gone.
        eventPublisher.unregister(this);
    }

    //Triggers everytime a page will be viewed
    //Garbage Collector for ActiveObjects to clean up not used field-instances on a page.
    @EventListener
    public void onPageViewSyncAOInstancesWithActualMacros(PageViewEvent event) throws XhtmlException {

        //get the pageId of the page
        final Page page = event.getPage();
        final long pageId = page.getId();
        // Field instances are stored against the page id as text, so the numeric id is converted
        // with Long.toString (for example 98305 becomes "98305").
        final String pageIdString = Long.toString(pageId);

        //get Confluence-Page with storage-format
        final PageContext pageContext = new PageContext(page);
        final ConversionContext conversionContext = new DefaultConversionContext(pageContext);
        final ContentEntityObject ceo = pageContext.getEntity();
        final String body = ceo.getBodyAsString();

        //get a list of all existing field instances on that page
        List<String> vcfcpInstancesOnPage = new ArrayList<>();
        // Only the saved storage-format body is scanned. A field macro counts as present only if
        // it is in that body.
        xhtmlContent.handleMacroDefinitions(body, conversionContext, new MacroDefinitionHandler() {
            public void handle(MacroDefinition macroDefinition) {
                if (MacroNamesEnum.FIELD_INSTANCE_MACRO.equalsString(macroDefinition.getName())) {
                    // getParameter may return null for a field macro without an id. That null is
                    // added to the list like any other id.
                    vcfcpInstancesOnPage.add(macroDefinition.getParameter("vcfcpInstanceId"));
                }
            }
        });


        //get a list of all field-instances that are currently linked to that page
        List<FieldInstanceModel> fieldInstancesForPageInAO = fieldDefinitionService.getAllFieldInstancesOfPageId(pageIdString);


        // get vcfcpInstanceIds stored in AO that are no longer present in the page
        for (FieldInstanceModel instance : fieldInstancesForPageInAO) {
            // If the page has no field macros, the list is empty and every instance stored for
            // this page is deleted.
            if (!vcfcpInstancesOnPage.contains(instance.getVcfcpInstanceId())) {
                fieldDefinitionService.deleteFieldInstanceByInstanceId(instance.getVcfcpInstanceId());
            }
        }

    }

    // if a page is trashed -> delete its field-instances in the ao
    @EventListener
    public void onPageDeleteSyncAOInstances(PageTrashedEvent event)  {
        //get the pageId of the page
        final Page page = event.getPage();
        final long pageId = page.getId();
        final String pageIdString = Long.toString(pageId);

        // Instances are removed when the page is trashed. Restoring the page from the trash does
        // not recreate them here.
        List<FieldInstanceModel> instanceOfPage = fieldDefinitionService.getAllFieldInstancesOfPageId(pageIdString); //get all instances of page

        for(FieldInstanceModel instance : instanceOfPage) {
            fieldDefinitionService.deleteFieldInstanceByInstanceId(instance.getVcfcpInstanceId()); //delete instance
        }
    }
}
