package com.atlassian.bamboo.plan;

/**
 * Stand-in for the CI server's plan key: PROJECT-PLAN, or PROJECT-PLAN-JOB for a job.
 */
public final class PlanKey {
    private final String key;

    PlanKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PlanKey && key.equals(((PlanKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
