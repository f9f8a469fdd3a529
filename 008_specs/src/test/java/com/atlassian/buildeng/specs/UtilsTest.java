/*
 * Sets and clears the RssRuntimeContext system properties to check that Utils reads the server
 * name and branch from them and picks the base agent by server name.
 */
package com.atlassian.buildeng.specs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.specs.api.context.RssRuntimeContext;

import org.junit.After;
import org.junit.Test;

public class UtilsTest {

    @After
    public void clearContext() {
        // Clearing both after each test keeps one test's context from reaching the next, which the
        // unset-context test relies on.
        System.clearProperty(RssRuntimeContext.SERVER_NAME_PROPERTY);
        System.clearProperty(RssRuntimeContext.BRANCH_PROPERTY);
    }

    @Test
    public void checksFollowTheRuntimeContext() {
        System.setProperty(RssRuntimeContext.SERVER_NAME_PROPERTY, "deployment-bamboo");
        System.setProperty(RssRuntimeContext.BRANCH_PROPERTY, "main");

        assertTrue(Utils.isServer("deployment-bamboo"));
        // Server names compare case-sensitively.
        assertFalse(Utils.isServer("Deployment-Bamboo"));
        assertTrue(Utils.isMainBranch());
        assertFalse(Utils.isMasterBranch());
        assertEquals(Constants.BUILDENG_SOX_BASE_AGENT, Utils.getBuildEngBaseAgent());

        System.setProperty(RssRuntimeContext.SERVER_NAME_PROPERTY, "sandbox");
        // Changing only the server name to sandbox gives the plain base agent again, so the choice
        // follows the server name.
        assertEquals(Constants.BUILDENG_BASE_AGENT, Utils.getBuildEngBaseAgent());
    }

    @Test
    public void unsetContextMatchesNothing() {
        assertFalse(Utils.isServer("deployment-bamboo"));
        assertFalse(Utils.isBranch("master"));
        assertEquals(Constants.BUILDENG_BASE_AGENT, Utils.getBuildEngBaseAgent());
    }
}
