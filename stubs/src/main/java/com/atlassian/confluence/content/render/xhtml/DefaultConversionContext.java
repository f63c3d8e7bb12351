// Stand-in for Confluence's API (not Atlassian code): a conversion context over a page context, with named properties.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultConversionContext implements ConversionContext {

    private final PageContext pageContext;
    private final Map<String, Object> properties = new HashMap<>();

    public DefaultConversionContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    @Override
    public PageContext getPageContext() {
        return pageContext;
    }

    @Override
    public ContentEntityObject getEntity() {
        return pageContext.getEntity();
    }

    @Override
    public String getOutputType() {
        return pageContext.getOutputType();
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public ConversionContext setProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }
}
