package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.plan.PlanKey;

/**
 * Stand-in for the CI server's build identifier: the key of the plan or job that is built.
 */
public interface BuildIdentifier {
    PlanKey getTypedPlanKey();
}
