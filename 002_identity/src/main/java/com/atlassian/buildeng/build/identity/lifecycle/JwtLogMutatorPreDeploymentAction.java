/*
 * For deployments, adds the same JWT-masking log mutator as the build action, on the logger for
 * the deployment's result key. The context arrives directly in execute, so no init step is needed.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.deployments.CustomPreDeploymentAction;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;

public class JwtLogMutatorPreDeploymentAction implements CustomPreDeploymentAction {

    private final BuildLoggerManager buildLoggerManager;

    public JwtLogMutatorPreDeploymentAction(BuildLoggerManager buildLoggerManager) {
        this.buildLoggerManager = buildLoggerManager;
    }

    @Override
    public void execute(DeploymentContext context) {
        JwtLogMutatorPreBuildAction.injectMutator(context, buildLoggerManager);
    }
}
