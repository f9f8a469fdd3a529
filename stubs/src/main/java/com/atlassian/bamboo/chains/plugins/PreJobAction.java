package com.atlassian.bamboo.chains.plugins;

import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.v2.build.BuildContext;

/**
 * Stand-in for the CI server's action run when a job is queued, before it goes to an agent.
 */
public interface PreJobAction {
    void execute(StageExecution stageExecution, BuildContext buildContext);
}
