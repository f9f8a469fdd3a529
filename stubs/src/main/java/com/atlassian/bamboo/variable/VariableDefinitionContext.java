package com.atlassian.bamboo.variable;

/**
 * Stand-in for the CI server's variable of a running build or deployment: a key and its value.
 */
public class VariableDefinitionContext extends VariableDefinition {
    public VariableDefinitionContext(String key, String value) {
        super(key, value);
    }
}
