package com.atlassian.bamboo.bandana;

import com.atlassian.bandana.BandanaContext;

/**
 * Stand-in for the CI server's settings context; GLOBAL_CONTEXT holds the server-wide settings.
 */
public final class PlanAwareBandanaContext implements BandanaContext {
    public static final PlanAwareBandanaContext GLOBAL_CONTEXT = new PlanAwareBandanaContext();

    private PlanAwareBandanaContext() {
    }
}
