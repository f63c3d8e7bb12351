// Stand-in for Confluence's API (not Atlassian code): the context a storage body is rendered or converted in.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {
    PageContext getPageContext();

    ContentEntityObject getEntity();

    String getOutputType();

    Object getProperty(String name);

    ConversionContext setProperty(String name, Object value);
}
