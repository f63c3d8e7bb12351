/*
 * Tests how Version parses strings and orders them position by position, and the half-open range
 * of SupportedVersions that builds on those comparisons.
 */
package de.prilavik.confluence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parsesMissingPartsAsZeroAndDropsTheSuffix() {
        // A version with only a major part reads minor and patch as 0, and 7.13 likewise reads
        // patch as 0.
        Version major = new Version("8");
        assertEquals(8L, major.getMajorVersion());
        assertEquals(0L, major.getMinorVersion());
        assertEquals(0L, major.getPatchVersion());
        assertEquals(0L, new Version("7.13").getPatchVersion());
        // A suffix after the patch, as in -M1, is ignored: 8.5.3-M1 parses to minor 5 and patch 3.
        Version milestone = new Version("8.5.3-M1");
        assertEquals(5L, milestone.getMinorVersion());
        assertEquals(3L, milestone.getPatchVersion());
    }

    @Test
    void comparesEachPosition() {
        Version v = new Version("8.5.3");
        assertTrue(v.isLessThanOrEqualTo(new Version("8.5.3")));
        assertFalse(v.isGreaterThan(new Version("8.5.3")));
        // Each higher version differs from 8.5.3 first in a different position, major, minor or
        // patch, so each position's comparison is checked on its own; the lower versions below do
        // the same downward.
        for (String higher : new String[] {"9.0.0", "8.6.0", "8.5.4"}) {
            assertTrue(v.isLessThanOrEqualTo(new Version(higher)), higher);
            assertFalse(v.isGreaterThan(new Version(higher)), higher);
        }
        for (String lower : new String[] {"7.19.9", "8.4.9", "8.5.2"}) {
            assertFalse(v.isLessThanOrEqualTo(new Version(lower)), lower);
            assertTrue(v.isGreaterThan(new Version(lower)), lower);
        }
    }

    @Test
    void supportedVersionsIncludeTheMinimumAndExcludeTheMaximum() {
        // contains keeps 8.0.0 and 8.9.1 but rejects 9.0.0, the exclusive upper bound, and
        // 7.19.20, which lies below the minimum.
        SupportedVersions range = new SupportedVersions(new Version("8.0.0"), new Version("9.0.0"));
        assertTrue(range.contains(new Version("8.0.0")));
        assertTrue(range.contains(new Version("8.9.1")));
        assertFalse(range.contains(new Version("9.0.0")));
        assertFalse(range.contains(new Version("7.19.20")));
    }
}
