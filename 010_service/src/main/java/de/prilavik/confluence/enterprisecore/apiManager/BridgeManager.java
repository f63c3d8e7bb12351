package de.prilavik.confluence.enterprisecore.apiManager;

import de.prilavik.confluence.Bridge;
import de.prilavik.confluence.Version;

import java.util.List;

/**
 * Picks, among the bridges of one kind, the one made for the Confluence version that runs.
 */
public class BridgeManager<T extends Bridge> {

    private final String confluenceVersion;
    private final List<T> bridges;

    public BridgeManager(String confluenceVersion, List<T> bridges) {
        this.confluenceVersion = confluenceVersion;
        this.bridges = bridges;
    }

    /**
     * @return the bridge whose supported versions contain the running Confluence version
     * @throws IllegalStateException if no bridge supports it
     */
    public T getBridge() {
        for (T bridge : bridges) {
            if (bridge.getSupportedVersions().contains(new Version(confluenceVersion))) {
                return bridge;
            }
        }
        throw new IllegalStateException("No bridge supports Confluence " + confluenceVersion);
    }
}
