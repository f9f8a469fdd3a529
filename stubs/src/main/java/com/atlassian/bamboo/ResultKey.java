package com.atlassian.bamboo;

/**
 * Stand-in for the CI server's result key: the key of one build or deployment result.
 */
public final class ResultKey {
    private final String key;

    public ResultKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResultKey && key.equals(((ResultKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
