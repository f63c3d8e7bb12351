/*
 * Parses a dotted version string into major, minor and patch numbers and compares two versions
 * field by field, major first, so the two comparison methods give opposite answers for the same
 * pair.
 */
package de.prilavik.confluence;

public class Version {

    private final Long patchVersion;
    private final Long minorVersion;
    private final Long majorVersion;

    /**
     * Missing parts become 0, so "1.2" is 1.2.0. Only the patch part has a hyphen suffix cut off,
     * so "1.2-rc", any non-numeric part or an empty string throws NumberFormatException.
     */
    public Version(String versionString) {

        // parse version string
        String[] versionNumbers = versionString.split("\\.");

        if (versionNumbers.length < 3)
            patchVersion = 0L;
        else {
            // Remove any postfix (i.e. "-M1") from the patch version
            String[] trimHyphen = versionNumbers[2].split("-");
            patchVersion = Long.parseLong(trimHyphen[0]);
        }
        if (versionNumbers.length < 1)
            majorVersion = 0L;
        else
            majorVersion = Long.parseLong(versionNumbers[0]);
        if (versionNumbers.length < 2)
            minorVersion = 0L;
        else
            minorVersion = Long.parseLong(versionNumbers[1]);
    }

    public Long getMajorVersion() {
        return majorVersion;
    }

    public Long getMinorVersion() {
        return minorVersion;
    }

    public Long getPatchVersion() {
        return patchVersion;
    }

    /**
     * Lower fields are checked only when the higher ones tie; 2.5.1 against 2.5.3 reaches the
     * patch check and returns true since 3 >= 1.
     */
    public boolean isLessThanOrEqualTo(Version v) {

        if (majorVersion < v.getMajorVersion())
            return true;
        else {
            if (majorVersion > v.getMajorVersion())
                return false;
            else {
                if (minorVersion < v.getMinorVersion())
                    return true;
                else {
                    if (minorVersion > v.getMinorVersion())
                        return false;
                    else {
                        if (v.getPatchVersion() >= patchVersion)
                            return true;
                        else
                            return false;
                    }
                }
            }
        }
    }

    /**
     * Equal versions return false here, since the patch test is strict.
     */
    public boolean isGreaterThan(Version v) {
        if (majorVersion > v.getMajorVersion())
            return true;
        else {
            if (majorVersion < v.getMajorVersion())
                return false;
            else {
                if (minorVersion > v.getMinorVersion())
                    return true;
                else {
                    if (minorVersion < v.getMinorVersion())
                        return false;
                    else {
                        if (patchVersion > v.getPatchVersion())
                            return true;
                        else
                            return false;
                    }
                }

            }
        }
    }
}
