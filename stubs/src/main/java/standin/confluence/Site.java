// Part of the Confluence stand-in's host runtime (not Atlassian code): reads the site (users, groups, spaces, pages, attachments) from JSON.
package standin.confluence;

import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class Site {

    /** The site shipped with the stand-in. */
    public static final String DEFAULT = "site.json";

    /** The Confluence version the site runs. */
    String version = "8.5.4";
    List<User> users = List.of();
    List<String> groups = List.of();
    List<SpaceJson> spaces = List.of();
    List<PageJson> pages = List.of();
    List<AttachmentJson> attachments = List.of();

    static final class User {
        String name;
        String key;
        String password;
        String fullName;
        String email;
        List<String> groups = List.of();
    }

    static final class SpaceJson {
        long id;
        String key;
        String name;
        Map<String, List<String>> permissions = Map.of();
    }

    static final class PageJson {
        long id;
        String space;
        String title;
        Long parent;
        String body;
    }

    static final class AttachmentJson {
        long page;
        String fileName;
        List<VersionJson> versions = List.of();
    }

    static final class VersionJson {
        String content;
        String creator;
        String date;
        String comment;
    }

    public static Site read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Site.class);
        }
    }

    public static Site readDefault() throws IOException {
        try (InputStream in = Site.class.getClassLoader().getResourceAsStream(DEFAULT)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Site.class);
        }
    }

    void fill(UserAccessor userAccessor, SpaceManager spaceManager, PageManager pageManager,
            AttachmentManager attachmentManager) {
        groups.forEach(userAccessor::addGroup);
        for (User user : users) {
            userAccessor.addUser(new ConfluenceUser(user.name, user.key == null ? user.name : user.key, user.fullName,
                    user.email), user.password);
            user.groups.forEach(group -> userAccessor.addMembership(group, user.name));
        }
        for (SpaceJson json : spaces) {
            Space space = new Space(json.id, json.key, json.name);
            json.permissions.forEach((permission, grantees) -> grantees.forEach(grantee -> space.grant(permission, grantee)));
            spaceManager.addSpace(space);
        }
        for (PageJson json : pages) {
            Page parent = json.parent == null ? null : pageManager.getPage(json.parent);
            pageManager.addPage(new Page(json.id, spaceManager.getSpace(json.space), json.title, parent, json.body));
        }
        for (AttachmentJson json : attachments) {
            for (VersionJson version : json.versions) {
                attachmentManager.addVersion(pageManager.getPage(json.page), json.fileName,
                        version.content.getBytes(StandardCharsets.UTF_8), userAccessor.getUserByName(version.creator),
                        Date.from(Instant.parse(version.date)), version.comment);
            }
        }
    }
}
