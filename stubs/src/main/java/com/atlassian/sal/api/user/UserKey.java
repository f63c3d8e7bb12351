// Stand-in for Atlassian SAL's API (not Atlassian code): the key of a user.
package com.atlassian.sal.api.user;

import java.util.Objects;

public final class UserKey {

    private final String stringValue;

    public UserKey(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserKey && Objects.equals(stringValue, ((UserKey) other).stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(stringValue);
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
