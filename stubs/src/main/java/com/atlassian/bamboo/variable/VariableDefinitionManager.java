package com.atlassian.bamboo.variable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CI server's variable definition manager: holds the global variables it is
 * built with.
 */
public class VariableDefinitionManager {
    private final Map<String, VariableDefinition> globals = new HashMap<>();

    public VariableDefinitionManager(VariableDefinition... globalVariables) {
        for (VariableDefinition variable : globalVariables) {
            globals.put(variable.getKey(), variable);
        }
    }

    public VariableDefinition getGlobalVariableByKey(String key) {
        return globals.get(key);
    }
}
