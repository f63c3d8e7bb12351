package de.prilavik.confluence.service;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 *This Class has various Methods relevant to confluence-functions.
 */
public class ConfluenceService {

    private final PageManager pageManager;
    private final SpaceManager spaceManager;
    private final PermissionManager permissionManager;
    private final XhtmlContent xhtmlContent;

    public ConfluenceService(PageManager pageManager, SpaceManager spaceManager, PermissionManager permissionManager, XhtmlContent xhtmlContent) {
        this.pageManager = pageManager;
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;
        this.xhtmlContent = xhtmlContent;
    }


    //gets the page with the pageId and sets the fallbackValue parameter of the macro with the given vcfcpInstanceId to a value
    public void setVcfcpInstanceMacroParameter(String pageIdString, String vcfcpInstanceId, String paramName, String paramValue) throws XhtmlException {
        // A non-numeric page id makes Long.parseLong throw NumberFormatException before any
        // lookup.
        final long pageIdLong = Long.parseLong(pageIdString);
        final Page page = pageManager.getPage(pageIdLong);

        final PageContext pageContext = new PageContext(page);
        final ConversionContext conversionContext = new DefaultConversionContext(pageContext);
        final ContentEntityObject ceo = pageContext.getEntity();
        String body = ceo.getBodyAsString();

        assert page != null;

        // Every macro is passed through this function. Non-matching macros are returned unchanged,
        // and every macro sharing the same vcfcpInstanceId receives the new value.
        Function<MacroDefinition, MacroDefinition> updaterFunction = macroDefinition -> {
            // other macros on the page may not have a vcfcpInstanceId parameter
            String macroInstanceId = macroDefinition.getParameter("vcfcpInstanceId");
            if (macroInstanceId != null && macroInstanceId.equals(vcfcpInstanceId)) {
                macroDefinition.setParameter("fallbackValue", paramValue);
                // Both the plain and the typed parameter are set, so either one reads back the
                // same fallbackValue.
                macroDefinition.setTypedParameter("fallbackValue", paramValue);
            }
            return macroDefinition;
        };

        // The returned string is a complete rewritten body, not just the changed macro.
        String pageString = xhtmlContent.updateMacroDefinitions(body, conversionContext, MacroUpdaterFactory.genericMacroUpdater(updaterFunction));

        // Set the updated page body
        page.setBodyAsString(pageString);
        // The page is saved without notifications, so watchers are not alerted when only a
        // fallback value changes.
        pageManager.saveContentEntity(page, DefaultSaveContext.SUPPRESS_NOTIFICATIONS);

    }

    //Helper class for parsing Confluence Spaces to Json -> Needs name and id attributes
    static class MySpace {
        /**
         * These field names are the JSON keys. The id is kept as a string.
         */
        String name;
        String id;

        public MySpace(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    //gets the space with the given id and converts it to the Helper-Class above for it to be converted to Json
    public MySpace getSpaceById(long id){
        //check if space exists
          Space space = spaceManager.getSpace(id);
        // An unknown space id returns null rather than throwing, so callers must check for null.
        if(space == null) return null;
        // convert to the JSON-compatible helper class
        return new MySpace(space.getName(), Long.toString(space.getId()));
    }


    //Get all Confluence Spaces where current user has the permission to view
    public List<MySpace> getAllAllowedConfluenceSpaces(){
        List<Space> spaces = getAllConfluenceSpacesUserIsAllowed();

        List<MySpace> mySpaces = new ArrayList<>();

        for(Space space : spaces){
            mySpaces.add(new MySpace(space.getName(), Long.toString(space.getId())));
        }
        return mySpaces;
    }



    //Gets all Confluence Spaces where current user has the permission to view
    public List<Space> getAllConfluenceSpacesUserIsAllowed(){
        // Every space is loaded and then filtered in memory, with one permission check per space.
        List<Space> allSpaces = spaceManager.getAllSpaces();
        final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

        List<Space> permissionFilteredSpaces = new ArrayList<>();

        for (Space space : allSpaces) {
            if (permissionManager.hasPermission(currentUser, Permission.VIEW, space)) {
                permissionFilteredSpaces.add(space);
            }
        }

        return permissionFilteredSpaces;
    }

    //Gets all pages that exist AND are permitted to view for current user of a confluence Space
    public List<String> getPageIdsOfConfluenceSpace(String spaceId){
        // An id that cannot be parsed throws NumberFormatException. An unknown id leaves the space
        // null.
        Space space =  spaceManager.getSpace(Long.parseLong(spaceId));
        List<Page> pagesOfSpace = pageManager.getPages(space, true);
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

        List<String> userAllowedPageIds = new ArrayList<>();
        for (Page page : pagesOfSpace){
            if(permissionManager.hasPermission(currentUser, Permission.VIEW, page)){
                // Ids are returned as strings to match the page-id form used by the field-instance
                // store.
                userAllowedPageIds.add(page.getIdAsString());
            }

        }
        return userAllowedPageIds;
    }

    //checks if the group exists and has at least one member
    public Boolean hasGroupMembers(String groupName) {
        // UserAccessor is fetched from the container on each call instead of being passed to the
        // constructor.
        UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
        Group group = userAccessor.getGroup(groupName);

        if (group == null) {
            return false; // group doesn't exist
        }

        List<String> groupMembers = userAccessor.getMemberNamesAsList(userAccessor.getGroup(groupName));

        // A group that exists but has no members also gives false.
        return groupMembers.size() > 0;
    }
}
