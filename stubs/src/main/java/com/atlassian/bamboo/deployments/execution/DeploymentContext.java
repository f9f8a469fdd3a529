package com.atlassian.bamboo.deployments.execution;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.v2.build.BuildKey;
import com.atlassian.bamboo.v2.build.CommonContext;

/**
 * Stand-in for the CI server's deployment context: a deployment of a deployment project.
 */
public class DeploymentContext extends CommonContext {
    private final long deploymentProjectId;

    public DeploymentContext(long deploymentProjectId, ResultKey resultKey, BuildKey buildKey) {
        super(resultKey, buildKey);
        this.deploymentProjectId = deploymentProjectId;
    }

    public long getDeploymentProjectId() {
        return deploymentProjectId;
    }
}
