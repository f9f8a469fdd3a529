package com.atlassian.bamboo.plan.cache;

import com.atlassian.bamboo.plan.PlanIdentifier;
import com.atlassian.bamboo.plan.PlanKey;

/**
 * Stand-in for the CI server's cached plan (chain): its id, key and, for a branch plan, its master.
 */
public class ImmutableChain implements PlanIdentifier {
    private final long id;
    private final PlanKey planKey;
    private final ImmutableChain master;

    public ImmutableChain(long id, PlanKey planKey, ImmutableChain master) {
        this.id = id;
        this.planKey = planKey;
        this.master = master;
    }

    public long getId() {
        return id;
    }

    @Override
    public PlanKey getPlanKey() {
        return planKey;
    }

    public boolean hasMaster() {
        return master != null;
    }

    public ImmutableChain getMaster() {
        return master;
    }
}
