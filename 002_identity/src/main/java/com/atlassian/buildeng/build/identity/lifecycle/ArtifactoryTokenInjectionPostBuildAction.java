/*
 * Runs the shared Artifactory credential-file cleanup once a build has completed. Bamboo calls
 * init with the build context first, then call, which runs the cleanup and returns the same
 * context unchanged. call reads the stored field, so it depends on init having run first.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.CustomPostBuildCompletedAction;
import com.atlassian.bamboo.v2.build.BuildContext;

import org.jetbrains.annotations.NotNull;

public class ArtifactoryTokenInjectionPostBuildAction implements CustomPostBuildCompletedAction {
    /**
     * Set only by init and read by call, so it is null until init runs.
     */
    private BuildContext buildContext;
    private final BuildLoggerManager buildLoggerManager;

    public ArtifactoryTokenInjectionPostBuildAction(BuildLoggerManager buildLoggerManager) {
        this.buildLoggerManager = buildLoggerManager;
    }

    @Override
    public void init(@NotNull BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    @NotNull
    @Override
    public BuildContext call() {
        ArtifactoryTokenatorActions.cleanArtifactoryTokenTemplates(buildContext, buildLoggerManager);
        return buildContext;
    }
}
