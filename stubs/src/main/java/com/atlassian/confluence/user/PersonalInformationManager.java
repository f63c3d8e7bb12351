// Stand-in for Confluence's API (not Atlassian code): the personal information object of each user, made when first asked for.
package com.atlassian.confluence.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PersonalInformationManager {

    private final Map<String, PersonalInformation> byUserName = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(196608);

    public PersonalInformation getOrCreatePersonalInformation(ConfluenceUser user) {
        return byUserName.computeIfAbsent(user.getName(), name -> new PersonalInformation(ids.incrementAndGet(), user));
    }
}
