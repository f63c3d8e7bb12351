// Stand-in for Confluence's API (not Atlassian code): the content being rendered and the output type (display, preview, pdf, ...).
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext {

    private final ContentEntityObject entity;
    private String outputType = "display";

    public PageContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public PageContext(ContentEntityObject entity, String outputType) {
        this(entity);
        this.outputType = outputType;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public String getOutputType() {
        return outputType;
    }
}
