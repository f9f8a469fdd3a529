package com.atlassian.buildeng.build.identity.tokenator;

/**
 * The tokenator's answer: the package-repository credentials it issued for the build's plan.
 */
public class TokenatorResponseModel {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
