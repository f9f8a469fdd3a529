package com.atlassian.bamboo.build;

import com.atlassian.bamboo.v2.build.BuildContext;

/**
 * Stand-in for the CI server's post-build action: the server inits it with the build context, then calls it.
 */
public interface CustomPostBuildCompletedAction {
    void init(BuildContext buildContext);

    BuildContext call() throws InterruptedException, Exception;
}
