package com.atlassian.bamboo.deployments;

import com.atlassian.bamboo.deployments.execution.DeploymentContext;

/**
 * Stand-in for the CI server's pre-deployment action, run before a deployment executes.
 */
public interface CustomPreDeploymentAction {
    void execute(DeploymentContext deploymentContext);
}
