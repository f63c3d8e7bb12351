// Part of the Confluence stand-in's host runtime (not Atlassian code): an app the host installs.
package standin.confluence;

public interface App {

    /** Creates the app's classes with the host's services and registers them with the host. */
    void install(Host host);
}
