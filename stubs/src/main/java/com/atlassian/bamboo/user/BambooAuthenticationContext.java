package com.atlassian.bamboo.user;

/**
 * Stand-in for the CI server's authentication context: the signed-in user.
 */
public class BambooAuthenticationContext {
    private final String userName;

    public BambooAuthenticationContext(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
