// Stand-in for Confluence's API (not Atlassian code): a piece of content with an id, a title and a storage-format body.
package com.atlassian.confluence.core;

public class ContentEntityObject {

    private final long id;
    private String title;
    private String bodyAsString;
    private int version = 1;

    public ContentEntityObject(long id, String title, String bodyAsString) {
        this.id = id;
        this.title = title;
        this.bodyAsString = bodyAsString;
    }

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
