package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.plan.PlanKey;

/**
 * Stand-in for the CI server's build context: a plan's or a job's build; a job's context has its plan's as parent.
 */
public class BuildContext extends CommonContext implements BuildIdentifier {
    private final PlanKey typedPlanKey;
    private final BuildContext parentBuildContext;

    public BuildContext(PlanKey typedPlanKey, ResultKey resultKey, BuildKey buildKey, BuildContext parentBuildContext) {
        super(resultKey, buildKey);
        this.typedPlanKey = typedPlanKey;
        this.parentBuildContext = parentBuildContext;
    }

    @Override
    public PlanKey getTypedPlanKey() {
        return typedPlanKey;
    }

    public BuildContext getParentBuildContext() {
        return parentBuildContext;
    }
}
