package com.atlassian.bamboo.variable;

/**
 * Stand-in for the CI server's variable definition: a key and its value.
 */
public class VariableDefinition {
    private final String key;
    private final String value;

    public VariableDefinition(String key, String value) {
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
