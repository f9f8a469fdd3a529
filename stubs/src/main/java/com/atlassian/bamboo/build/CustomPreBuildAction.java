package com.atlassian.bamboo.build;

import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

/**
 * Stand-in for the CI server's pre-build action: the server validates, inits with the build context, then calls it.
 */
public interface CustomPreBuildAction {
    ErrorCollection validate(BuildConfiguration buildConfiguration);

    void init(BuildContext buildContext);

    BuildContext call() throws InterruptedException, Exception;
}
