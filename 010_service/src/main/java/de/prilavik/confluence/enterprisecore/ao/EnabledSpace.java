package de.prilavik.confluence.enterprisecore.ao;

import net.java.ao.Entity;

/**
 * A space on the whitelist of spaces in which the app may be used.
 */
public interface EnabledSpace extends Entity {

    String getKey();

    void setKey(String key);

    String getName();

    void setName(String name);

    String getUser();

    void setUser(String user);

    String getDate();

    void setDate(String date);
}
