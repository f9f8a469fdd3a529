/*
 * Prepares Artifactory access before a build runs. It clears leftover credential files, then
 * exchanges the job's JWT variables for an Artifactory token and loads it into the context. Last,
 * it registers a log mutator that masks the packages.user password. init must store the context
 * before call can use it.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.utils.error.SimpleErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArtifactoryTokenInjectionPreBuildAction implements CustomPreBuildAction {

    private final BuildLoggerManager buildLoggerManager;
    private BuildContext buildContext;

    public ArtifactoryTokenInjectionPreBuildAction(BuildLoggerManager buildLoggerManager) {
        this.buildLoggerManager = buildLoggerManager;
    }

    /**
     * No configuration checks apply, so every plan passes validation.
     */
    @Nullable
    @Override
    public ErrorCollection validate(BuildConfiguration buildConfiguration) {
        // just returning an empty collection
        return new SimpleErrorCollection();
    }

    @Override
    public void init(@NotNull BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    @NotNull
    @Override
    public BuildContext call() {
        // Order matters. Cleanup runs first so the token is loaded into fresh files. The mutator
        // is added last because it captures the packages.user variables at the moment it is added,
        // so only values present by then get masked.
        ArtifactoryTokenatorActions.cleanArtifactoryTokenTemplates(buildContext, buildLoggerManager);
        ArtifactoryTokenatorActions.getAndInjectArtifactoryToken(buildContext, buildLoggerManager);
        ArtifactoryTokenatorActions.injectMutator(buildContext, buildLoggerManager);
        return buildContext;
    }
}
