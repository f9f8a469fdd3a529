package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.variable.VariableContext;

/**
 * Stand-in for the CI server's context shared by builds and deployments: result key, build key and variables.
 */
public abstract class CommonContext {
    private final ResultKey resultKey;
    private final BuildKey buildKey;
    private final VariableContext variableContext = new VariableContext();

    protected CommonContext(ResultKey resultKey, BuildKey buildKey) {
        this.resultKey = resultKey;
        this.buildKey = buildKey;
    }

    public ResultKey getResultKey() {
        return resultKey;
    }

    public BuildKey getBuildKey() {
        return buildKey;
    }

    public VariableContext getVariableContext() {
        return variableContext;
    }
}
