package de.prilavik.confluence;

/**
 * A range of Confluence versions: from the minimum (inclusive) up to the maximum (exclusive).
 */
public class SupportedVersions {

    private final Version minimumInclusive;
    private final Version maximumExclusive;

    public SupportedVersions(Version minimumInclusive, Version maximumExclusive) {
        this.minimumInclusive = minimumInclusive;
        this.maximumExclusive = maximumExclusive;
    }

    public boolean contains(Version version) {
        return minimumInclusive.isLessThanOrEqualTo(version) && maximumExclusive.isGreaterThan(version);
    }
}
