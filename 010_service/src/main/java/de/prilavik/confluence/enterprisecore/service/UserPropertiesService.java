/*
 * Reads, writes and deletes string settings of the logged-in user by storing them as content
 * properties on that user's personal information. Each key is stored under a fixed prefix. Every
 * call looks up the user again from the request thread and creates the personal information if
 * needed. When nobody is logged in, every call fails with AccessDeniedException.
 */
package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;

import de.prilavik.confluence.enterprisecore.exceptions.AccessDeniedException;
import de.prilavik.confluence.enterprisecore.model.UserPropertyEnum;

import org.springframework.stereotype.Component;

/**
 * Keeps the properties of the current user as content properties of the user's personal information.
 */
@Component
public class UserPropertiesService {

    /**
     * Both the String and the enum overloads put this in front of the key, so a String key equal
     * to an enum constant's name reads the same entry as that constant.
     */
    private static final String PREFIX = "de.prilavik.confluence.enterprise.";

    private final ContentPropertyManager contentPropertyManager;
    private final PersonalInformationManager personalInformationManager;

    public UserPropertiesService(ContentPropertyManager contentPropertyManager,
                                 PersonalInformationManager personalInformationManager) {
        this.contentPropertyManager = contentPropertyManager;
        this.personalInformationManager = personalInformationManager;
    }

    /**
     * @return the current user's value of the property, or null
     */
    public String getProperty(String key) {
        return contentPropertyManager.getStringProperty(currentUser(), PREFIX + key);
    }

    public String getProperty(UserPropertyEnum key) {
        return getProperty(key.name());
    }

    public void setProperty(UserPropertyEnum key, String value) {
        contentPropertyManager.setStringProperty(currentUser(), PREFIX + key.name(), value);
    }

    public void deleteProperty(String key) {
        // This takes any string key, not only enum names, so it can also remove entries that
        // setProperty could not have written.
        contentPropertyManager.removeProperty(currentUser(), PREFIX + key);
    }

    private PersonalInformation currentUser() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        // This check runs before the lookup, so an anonymous request fails here and never passes a
        // null user on to the personal information manager.
        if (user == null) {
            throw new AccessDeniedException("You need to log in.");
        }
        return personalInformationManager.getOrCreatePersonalInformation(user);
    }
}
