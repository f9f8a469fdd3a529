package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.exception.WebValidationException;
import com.atlassian.bamboo.plan.cache.ImmutableChain;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CI server's plan service: finds the plans it is built with by key; null for an unknown key.
 */
public class PlanService {
    private final Map<PlanKey, ImmutableChain> plans = new HashMap<>();

    public PlanService(ImmutableChain... plans) {
        for (ImmutableChain plan : plans) {
            this.plans.put(plan.getPlanKey(), plan);
        }
    }

    public ImmutableChain getPlan(PlanKey planKey) throws WebValidationException {
        return plans.get(planKey);
    }
}
