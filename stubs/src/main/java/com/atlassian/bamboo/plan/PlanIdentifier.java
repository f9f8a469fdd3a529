package com.atlassian.bamboo.plan;

/**
 * Stand-in for the CI server's plan identifier: a plan's key.
 */
public interface PlanIdentifier {
    PlanKey getPlanKey();
}
