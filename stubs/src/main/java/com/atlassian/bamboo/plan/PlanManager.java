package com.atlassian.bamboo.plan;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CI server's plan manager: finds the plans it is built with by key.
 */
public class PlanManager {
    private final Map<PlanKey, Plan> plans = new HashMap<>();

    public PlanManager(Plan... plans) {
        for (Plan plan : plans) {
            this.plans.put(plan.getPlanKey(), plan);
        }
    }

    public Plan getPlanByKey(PlanKey planKey) {
        return plans.get(planKey);
    }
}
