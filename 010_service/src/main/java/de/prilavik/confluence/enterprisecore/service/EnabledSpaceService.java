package de.prilavik.confluence.enterprisecore.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import de.prilavik.confluence.enterprisecore.ao.EnabledSpace;

import java.util.List;

import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * {@link EnabledSpace} ActiveObject Service is used as a database interface for this model.
 */
@Component
public class EnabledSpaceService {
    private final ActiveObjects ao;

    @Autowired
    public EnabledSpaceService(ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Adds a new Entry for the given Space via key.
     */
    public EnabledSpace add(String key, String name, String date) {
        // Nothing checks for an existing row with this key, so repeated calls create duplicates,
        // and get and delete then act on the first match only. The user is always stored as an
        // empty string.
        final EnabledSpace enabledSpace = ao.create(EnabledSpace.class);
        enabledSpace.setKey(key);
        enabledSpace.setName(name);
        enabledSpace.setUser("");
        enabledSpace.setDate(date);
        enabledSpace.save();

        return enabledSpace;
    }

    /**
     * Gets a space by the given key or null, if not found.
     */
    public EnabledSpace get(String key) {
        EnabledSpace[] enabledSpaces = ao.find(EnabledSpace.class, Query.select().where("KEY = ?", key));
        // An empty result yields null, not an exception.
        if (enabledSpaces.length != 0 && enabledSpaces[0] != null) {
            return enabledSpaces[0];
        }
        return null;
    }

    /**
     * Deletes an entry for the given Space via key.
     */
    public void delete(String key) {
        EnabledSpace[] enabledSpaces = ao.find(EnabledSpace.class, Query.select().where("KEY = ?", key));
        if (enabledSpaces.length != 0 && enabledSpaces[0] != null) {
            ao.delete(enabledSpaces[0]);
        }
    }

    /**
     * Get a list of all spaces.
     */
    public List<EnabledSpace> all() {
        // Returns all rows in a new mutable list; an empty table gives an empty list.
        return Lists.newArrayList(ao.find(EnabledSpace.class));
    }
}
