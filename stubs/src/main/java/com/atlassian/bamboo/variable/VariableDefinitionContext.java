package com.atlassian.bamboo.variable;

/**
 * Stand-in for the CI server's variable of a running build or deployment.
 */
public class VariableDefinitionContext {
    private final String key;
    private final String value;

    public VariableDefinitionContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
