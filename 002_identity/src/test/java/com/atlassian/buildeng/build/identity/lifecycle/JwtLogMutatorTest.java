/*
 * Checks that after JwtLogMutatorPreBuildAction runs for a job, the job's JWT_TOKEN value is
 * replaced by ******** in later log lines of both kinds. Error lines keep their ERROR prefix.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import static org.junit.Assert.assertEquals;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.buildeng.build.identity.Fixture;

import org.junit.Test;

public class JwtLogMutatorTest {

    @Test
    public void tokenIsMaskedInNormalAndErrorEntries() throws Exception {
        BuildLoggerManager buildLoggerManager = new BuildLoggerManager();
        BuildContext job = Fixture.job("PROJ-PLAN");
        // The token is set before the action runs, and the lines are logged after it.
        job.getVariableContext().addLocalVariable("JWT_TOKEN", "header.claims.signature");
        JwtLogMutatorPreBuildAction action = new JwtLogMutatorPreBuildAction(buildLoggerManager);
        action.init(job);
        action.call();

        BuildLogger buildLogger = buildLoggerManager.getLogger(job.getResultKey());
        buildLogger.addBuildLogEntry("Bearer header.claims.signature sent");
        buildLogger.addErrorLogEntry("refused header.claims.signature", null);

        assertEquals("Bearer ******** sent", buildLogger.getBuildLog().get(0).getLog());
        assertEquals("ERROR refused ********", buildLogger.getBuildLog().get(1).getLog());
    }
}
