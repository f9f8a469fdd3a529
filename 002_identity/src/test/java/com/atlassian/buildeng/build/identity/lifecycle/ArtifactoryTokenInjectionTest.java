/*
 * Runs the package-credential steps of a build against a tokenator server on a free port, with
 * user.home pointed at a temporary folder so the credential file lands there. The happy path signs
 * a JWT for the branch job with JwtInjectionPreJobAction and lets the pre-build action swap it for
 * credentials. It then checks the variables, the written .npmrc and the masking of the password in
 * three forms. Last, it checks that the post-build action removes the file. The other path feeds a
 * token that is not a JWT and expects an error line and no credentials.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.buildeng.build.identity.Fixture;
import com.atlassian.buildeng.build.identity.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArtifactoryTokenInjectionTest {
    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();
    private static HttpServer tokenator;

    private final BuildLoggerManager buildLoggerManager = new BuildLoggerManager();
    /**
     * A job of branch PROJ-PLAN7 whose parent context is the branch itself.
     */
    private final BuildContext job = Fixture.job("PROJ-PLAN7");
    private final File credentialFile = new File(HOME.getRoot(), ".npmrc");

    @BeforeClass
    public static void startTokenator() throws Exception {
        // The tokenator gets the public key, so tokens signed with the fixture's private key pass
        // and others are refused.
        tokenator = stubs.TokenatorServer.start(0, Fixture.PUBLIC_PEM);
        // tokenatorUrl() reads this property on each call, so it must be set before any pre-build
        // action runs.
        System.setProperty("artifactory.tokenator.url", "http://127.0.0.1:" + tokenator.getAddress().getPort());
        System.setProperty("user.home", HOME.getRoot().getPath());
    }

    @AfterClass
    public static void stopTokenator() {
        tokenator.stop(0);
    }

    /**
     * Runs the pre-build action for the job, init before call, and returns the job's log lines as
     * text in order.
     */
    private List<String> preBuild() {
        ArtifactoryTokenInjectionPreBuildAction action = new ArtifactoryTokenInjectionPreBuildAction(buildLoggerManager);
        action.init(job);
        action.call();
        List<String> log = new ArrayList<>();
        for (LogEntry entry : buildLoggerManager.getLogger(job.getResultKey()).getBuildLog()) {
            log.add(entry.getLog());
        }
        return log;
    }

    @Test
    public void buildGetsPackageCredentialsMaskedAndRemovedAfterwards() throws Exception {
        // The username check below expects the compliant kind of credentials for this issuer.
        Fixture fixture = Fixture.configured("build/deployment-bamboo");
        // Puts JWT_TOKEN and JWT_ISSUER on the job, which the pre-build action then exchanges at
        // the tokenator.
        new JwtInjectionPreJobAction(fixture.configuration, fixture.tokenGenerator).execute(new StageExecution(), job);
        // A stale file from an earlier build; the first log line shows it is removed before the
        // new one is written.
        Files.write(credentialFile.toPath(), "stale".getBytes(StandardCharsets.UTF_8));

        List<String> log = preBuild();

        Map<String, VariableDefinitionContext> variables = job.getVariableContext().getEffectiveVariables();
        String username = variables.get("packages.user.username").getValue();
        String password = variables.get("packages.user.api.key.password").getValue();
        // The same base64 of username:password that the credential file carries.
        String usernameAndPassword = Utils.base64EncodeToString(username + ":" + password);
        assertEquals("compliant-proj-plan", username);
        // The removal line comes first, so cleanup runs before the new credentials are loaded.
        assertEquals("Removed package credentials file " + credentialFile, log.get(0));
        assertEquals("_auth=" + usernameAndPassword + "\nalways-auth=true\n", new String(Files.readAllBytes(credentialFile.toPath()), StandardCharsets.UTF_8));

        BuildLogger buildLogger = buildLoggerManager.getLogger(job.getResultKey());
        // The next lines carry the password raw, as base64 of itself and inside base64 of
        // username:password, and each form must come out as ********.
        buildLogger.addBuildLogEntry("password " + password);
        buildLogger.addBuildLogEntry("base64 " + Utils.base64EncodeToString(password));
        buildLogger.addErrorLogEntry("basic " + usernameAndPassword, null);
        buildLogger.addBuildLogEntry(password + " " + Utils.base64EncodeToString(password) + " " + usernameAndPassword);
        // Index of the last entry; the three single-form lines sit just before it.
        int size = buildLogger.getBuildLog().size() - 1;
        assertEquals("******** ******** ********", buildLogger.getBuildLog().get(size).getLog());
        assertEquals("password ********", buildLogger.getBuildLog().get(size - 3).getLog());
        assertEquals("base64 ********", buildLogger.getBuildLog().get(size - 2).getLog());
        // Error entries get an ERROR prefix and are masked like normal ones.
        assertEquals("ERROR basic ********", buildLogger.getBuildLog().get(size - 1).getLog());

        ArtifactoryTokenInjectionPostBuildAction postBuild = new ArtifactoryTokenInjectionPostBuildAction(buildLoggerManager);
        postBuild.init(job);
        postBuild.call();
        // The post-build action deletes the file the pre-build action wrote.
        assertFalse(credentialFile.exists());
    }

    @Test
    public void refusedTokenIsLoggedAndSetsNoCredentials() {
        // A JWT_TOKEN that is not a JWT, with an issuer beside it, so the tokenator refuses it.
        job.getVariableContext().addLocalVariable("JWT_TOKEN", "not.a.token");
        job.getVariableContext().addLocalVariable("JWT_ISSUER", "issuer-1");

        List<String> log = preBuild();

        // The line itself is the assertion message, so a failure shows what was logged.
        assertTrue(log.get(0), log.get(0).startsWith("ERROR Could not get token for artifactory"));
        assertNull(job.getVariableContext().getEffectiveVariables().get("packages.user.username"));
        // A refused token writes no file, and the happy path deletes its own, so this holds in
        // either test order.
        assertFalse(credentialFile.exists());
    }
}
