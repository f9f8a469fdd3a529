package com.atlassian.bamboo.deployments.plugins;

import com.atlassian.bamboo.deployments.execution.DeploymentContext;

/**
 * Stand-in for the CI server's action run when a deployment is queued.
 */
public interface PreDeploymentQueuedAction {
    void execute(DeploymentContext deploymentContext);
}
