package com.atlassian.bamboo.plan;

/**
 * Stand-in for the CI server's plan key parser.
 */
public final class PlanKeys {
    private PlanKeys() {
    }

    /**
     * Parses PROJECT-PLAN, or PROJECT-PLAN-JOB for a job: parts of letters and digits.
     */
    public static PlanKey getPlanKey(String planKey) {
        if (planKey == null || !planKey.matches("[A-Za-z0-9]+-[A-Za-z0-9]+(-[A-Za-z0-9]+)?")) {
            throw new IllegalArgumentException("Invalid plan key: " + planKey);
        }
        return new PlanKey(planKey);
    }
}
