package com.atlassian.bamboo.plan;

/**
 * Stand-in for the CI server's plan: its key and, for a branch plan, its master.
 */
public class Plan {
    private final PlanKey planKey;
    private final Plan master;

    public Plan(PlanKey planKey, Plan master) {
        this.planKey = planKey;
        this.master = master;
    }

    public PlanKey getPlanKey() {
        return planKey;
    }

    public boolean hasMaster() {
        return master != null;
    }

    public Plan getMaster() {
        return master;
    }
}
