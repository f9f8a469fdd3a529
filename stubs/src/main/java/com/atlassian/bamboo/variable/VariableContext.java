package com.atlassian.bamboo.variable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CI server's variables of a running build or deployment; a local variable is effective at once.
 */
public class VariableContext {
    private final Map<String, VariableDefinitionContext> effectiveVariables = new ConcurrentHashMap<>();

    public Map<String, VariableDefinitionContext> getEffectiveVariables() {
        return effectiveVariables;
    }

    public void addLocalVariable(String key, String value) {
        effectiveVariables.put(key, new VariableDefinitionContext(key, value));
    }
}
