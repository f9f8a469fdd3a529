/*
 * Resolves a Bamboo plan key to the plan that owns it and exposes that plan's numeric id as a
 * string. getPlanId goes through getMasterPlan, which loads the plan from PlanService and, for a
 * plan that has a master, swaps in the master. A missing plan or a WebValidationException gives an
 * empty Optional instead of an error.
 */
package com.atlassian.buildeng.build.identity;

import com.atlassian.bamboo.exception.WebValidationException;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanService;
import com.atlassian.bamboo.plan.cache.ImmutableChain;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BuildPlanIdProvider {
    private final PlanService planService;
    private static final Logger logger = Logger.getLogger(BuildPlanIdProvider.class.getName());

    public BuildPlanIdProvider(PlanService planService) {
        this.planService = Objects.requireNonNull(planService);
    }

    public Optional<String> getPlanId(PlanKey planKey) {
        return getMasterPlan(planKey).map(plan -> String.valueOf(plan.getId()));
    }

    public Optional<ImmutableChain> getMasterPlan(PlanKey planKey) {
        try {
            // A null plan from PlanService becomes an empty Optional, so getMaster is only called
            // with a real plan.
            return Optional.ofNullable(planService.getPlan(planKey))
                    .map(this::getMaster);
        } catch (WebValidationException e) {
            // The exception is logged and swallowed, so callers cannot tell a validation failure
            // from an unknown key.
            logger.log(Level.SEVERE, "Failed to get master plan from key {0}: {1}", new Object[]{planKey, e});
            return Optional.empty();
        }
    }

    private ImmutableChain getMaster(ImmutableChain plan) {
        // A plan with a master resolves to that master, while a plan without one is returned
        // unchanged, so both map to one shared plan.
        if (plan.hasMaster()) {
            ImmutableChain master = plan.getMaster();
            logger.log(
                    Level.FINE,
                    "Plan {0} has master plan {1}, using master plan key for token generation",
                    new Object[]{plan.getPlanKey(), Objects.requireNonNull(master).getPlanKey()});
            return master;
        }
        return plan;
    }
}
