package com.atlassian.bamboo.deployments.projects;

import com.atlassian.bamboo.plan.PlanKey;

/**
 * Stand-in for the CI server's deployment project: its id and the plan it deploys.
 */
public class DeploymentProject implements InternalDeploymentProject {
    private final long id;
    private final PlanKey planKey;

    public DeploymentProject(long id, PlanKey planKey) {
        this.id = id;
        this.planKey = planKey;
    }

    public long getId() {
        return id;
    }

    @Override
    public PlanKey getPlanKey() {
        return planKey;
    }
}
