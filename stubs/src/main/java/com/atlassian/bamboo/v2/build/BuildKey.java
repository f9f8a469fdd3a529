package com.atlassian.bamboo.v2.build;

/**
 * Stand-in for the CI server's build key: identifies one execution of a build or deployment.
 */
public class BuildKey {
    private final String key;

    public BuildKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
