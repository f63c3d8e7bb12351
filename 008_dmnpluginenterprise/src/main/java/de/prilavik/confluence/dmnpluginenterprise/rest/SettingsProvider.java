/*
 * Exposes user and plugin settings over REST under /settings by forwarding every request to one
 * SettingsResource, which is built at construction from the injected Confluence services. Each
 * handler first calls the inherited createRequestContext and only then delegates, returning the
 * delegate's Response unchanged. The class-level AnonymousAllowed annotation lets requests without
 * a logged-in user reach these handlers, so any limit on who may read or change settings rests
 * with the delegated resource.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.rest.resources.AbstractResource;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.user.UserManager;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.rest.SettingsModel;
import de.prilavik.confluence.enterprisecore.rest.SettingsResource;
import de.prilavik.confluence.enterprisecore.service.SettingService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST interface to store and retrieve settings.
 *
 */
@AnonymousAllowed
@Path(SettingsProvider.PATH)
public class SettingsProvider extends AbstractResource
{
    /**
     * Path to this REST interface.
     */
    public static final String PATH = "/settings";

    /**
     * The single delegate shared by all requests to this resource; it is created once in the
     * constructor and never replaced.
     */
    private final SettingsResource settingsResource;

    public SettingsProvider(final SettingService settingService,
                                            final UserManager userManager, final PageManager pageManager,
                                            final ContentPropertyManager contentPropertyManager,
                                            final PersonalInformationManager personalInformationManager,
                                            final UserAccessor userAccessor,
                                            SpacePermissionManager spacePermissionManager,
                                            IPluginService pluginService)
    {
        // Only the base class receives the user accessor and the space permission manager; the
        // delegate gets the remaining services instead.
        super(userAccessor, spacePermissionManager);

        this.settingsResource = new SettingsResource(settingService, userManager, pageManager, contentPropertyManager,
                personalInformationManager, pluginService);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response isRestricted(){
        // Every handler here makes this call before delegating, so the delegate always runs after
        // the inherited request context has been set up for the current call.
        createRequestContext();
        return settingsResource.isRestricted();
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response update(SettingsModel settings)
    {
        createRequestContext();
        return settingsResource.update(settings);
    }

    /**
     * The PUT endpoints under this path take a plain-text body and pass it on as a raw string;
     * this class does no parsing or validation, so the delegate decides which text is accepted.
     */
    @PUT
    @Path("/checkedWelcomeScreen")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.TEXT_PLAIN})
    public Response updateWelcomeScreenCheckBoxValue(String welcomeScreenCheckBoxValue){
        createRequestContext();
        return settingsResource.updateWelcomeScreenCheckBoxValue(welcomeScreenCheckBoxValue);
    }

    @PUT
    @Path("/lastNewsSeenDate")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.TEXT_PLAIN})
    public Response updateLastNewsSeenDate(String lastNewsSeenDate){
        createRequestContext();
        return settingsResource.updateLastNewsSeenDate(lastNewsSeenDate);
    }

    @PUT
    @Path("/isMinimapOpen")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.TEXT_PLAIN})
    public Response updateMinimapOpenValue(String isMinimapOpen){
        createRequestContext();
        return settingsResource.updateMinimapOpenValue(isMinimapOpen);
    }

    @PUT
    @Path("/isAttributePanelOpen")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.TEXT_PLAIN})
    public Response updateIsAttributePanelOpenValue(String isAttributePanelOpen){
        createRequestContext();
        return settingsResource.updateIsAttributePanelOpenValue(isAttributePanelOpen);
    }

    /**
     * The page id arrives as a path segment and is passed on as text without conversion; for
     * example, GET /settings/canEdit/12345 results in canEdit("12345"), and a non-numeric id also
     * reaches the delegate unchanged.
     */
    @GET
    @Path("/canEdit/{pageId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response canEdit(@PathParam("pageId")  String pageId){
        createRequestContext();
        return settingsResource.canEdit(pageId);
    }
}
