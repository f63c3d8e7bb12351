// Stand-in for Confluence's API (not Atlassian code): an action on a space's admin pages; the host sets the space named by the
// request's key and runs the action only for users who may administer that space.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;

public class SpaceAdminAction extends ConfluenceActionSupport {

    private Space space;

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }
}
