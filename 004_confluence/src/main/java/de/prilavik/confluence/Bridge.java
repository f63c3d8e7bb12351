package de.prilavik.confluence;

/**
 * Base type of the adapters to a version-specific Confluence API.
 */
public interface Bridge {

    /**
     * Gets the Confluence versions this bridge works with.
     *
     * @return the supported versions
     */
    SupportedVersions getSupportedVersions();
}
