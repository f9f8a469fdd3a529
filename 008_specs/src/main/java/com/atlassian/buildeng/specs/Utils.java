/*
 * Compares given names with the server and branch that RssRuntimeContext reports, and picks an
 * agent image from Constants on that basis. Each check reads the context again and keeps no state.
 */
package com.atlassian.buildeng.specs;

import com.atlassian.bamboo.specs.api.context.RssRuntimeContext;

public final class Utils {

    public static boolean isServer(String name) {
        // If no server name is present, the result is false and no exception is thrown. So when no
        // context is present, the no-argument getBuildEngBaseAgent falls back to the regular
        // image.
        return RssRuntimeContext.getServerName().map(name::equals).orElse(false);
    }

    public static boolean isBranch(String name) {
        return RssRuntimeContext.getCurrentRssBranch().map(name::equals).orElse(false);
    }

    public static String getBuildEngBaseAgent() {
        if (isDeploymentBamboo()) {
            return Constants.BUILDENG_SOX_BASE_AGENT;
        }
        return Constants.BUILDENG_BASE_AGENT;
    }

    public static String getBuildEngBaseAgent(boolean isSox) {
        if (isSox) {
            return Constants.BUILDENG_SOX_BASE_AGENT;
        } else {
            return Constants.BUILDENG_BASE_AGENT;
        }
    }

    public static boolean isMasterBranch() {
        return isBranch(Constants.MASTER_BRANCH_NAME);
    }

    public static boolean isMainBranch() {
        return isBranch(Constants.MAIN_BRANCH_NAME);
    }

    public static boolean isDeploymentBamboo() {
        return isServer(Constants.DEPLOYMENT_BAMBOO);
    }

}
