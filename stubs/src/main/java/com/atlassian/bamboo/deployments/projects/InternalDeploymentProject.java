package com.atlassian.bamboo.deployments.projects;

import com.atlassian.bamboo.plan.PlanKey;

/**
 * Stand-in for the CI server's deployment project, as the server sees it: the plan it deploys.
 */
public interface InternalDeploymentProject {
    PlanKey getPlanKey();
}
