package com.atlassian.bamboo.specs.api.context;

import java.util.Optional;

/**
 * Stand-in for the CI server's specs runtime context: the server name and the current branch come
 * from the system properties rss.server.name and rss.branch.
 */
public final class RssRuntimeContext {
    public static final String SERVER_NAME_PROPERTY = "rss.server.name";
    public static final String BRANCH_PROPERTY = "rss.branch";

    private RssRuntimeContext() {
    }

    public static Optional<String> getServerName() {
        return Optional.ofNullable(System.getProperty(SERVER_NAME_PROPERTY));
    }

    public static Optional<String> getCurrentRssBranch() {
        return Optional.ofNullable(System.getProperty(BRANCH_PROPERTY));
    }
}
