/*
 * Runs the pre-build action's three Artifactory steps for a deployment: clean credential files,
 * get and load a token from the JWT variables, then add the password-masking log mutator. The
 * deployment context comes straight into execute, so no init step or stored field is needed.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.deployments.CustomPreDeploymentAction;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;

import org.jetbrains.annotations.NotNull;

public class ArtifactoryTokenInjectionPreDeploymentAction implements CustomPreDeploymentAction {

    private final BuildLoggerManager buildLoggerManager;

    public ArtifactoryTokenInjectionPreDeploymentAction(BuildLoggerManager buildLoggerManager) {
        this.buildLoggerManager = buildLoggerManager;
    }

    @Override
    public void execute(@NotNull DeploymentContext context) {
        // Same order as the build path, so the mutator sees any credential variables set by the
        // token step.
        ArtifactoryTokenatorActions.cleanArtifactoryTokenTemplates(context, buildLoggerManager);
        ArtifactoryTokenatorActions.getAndInjectArtifactoryToken(context, buildLoggerManager);
        ArtifactoryTokenatorActions.injectMutator(context, buildLoggerManager);
    }
}
