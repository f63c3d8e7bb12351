// Stand-in for Confluence's API (not Atlassian code): what a search result points to.
package com.atlassian.bonnie;

public interface Handle {
}
