// Stand-in for Confluence's API (not Atlassian code): work that runs on its own thread and reports its progress.
package com.atlassian.confluence.util.longrunning;

public interface LongRunningTask extends Runnable {

    int getPercentageComplete();

    String getCurrentStatus();

    boolean isComplete();
}
