/*
 * Checks the JWTs the actions put on build and deployment contexts. Each test stores keys in a
 * Fixture and runs a pre-job or queued-deployment action. It then parses JWT_TOKEN from the
 * context's effective variables and verifies the signature with the stored public key before
 * reading any claim. The cases are a branch job, a deployment of project 42, a job with no parent
 * context, and a blank issuer.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.BuildKey;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.buildeng.build.identity.Fixture;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class JwtInjectionTest {

    /**
     * Verification comes first, so every claim the tests read belongs to a token the stored key
     * signed.
     */
    private static SignedJWT verifiedToken(Fixture fixture, CommonContext context) throws Exception {
        SignedJWT jwt = SignedJWT.parse(context.getVariableContext().getEffectiveVariables().get("JWT_TOKEN").getValue());
        assertTrue(jwt.verify(new RSASSAVerifier((RSAPublicKey) fixture.configuration.getPublicKey())));
        return jwt;
    }

    @Test
    public void branchJobTokenNamesTheMasterPlan() throws Exception {
        Fixture fixture = Fixture.configured("issuer-1");
        // A job on the branch PROJ-PLAN7; the claims must still name the master.
        BuildContext job = Fixture.job("PROJ-PLAN7");

        new JwtInjectionPreJobAction(fixture.configuration, fixture.tokenGenerator).execute(new StageExecution(), job);

        SignedJWT jwt = verifiedToken(fixture, job);
        JWTClaimsSet claims = jwt.getJWTClaimsSet();
        assertEquals("kid-1", jwt.getHeader().getKeyID());
        assertEquals("bambooBuild", claims.getSubject());
        assertEquals("issuer-1", claims.getIssuer());
        // planKey is the master's key and planId its chain id 1, not the branch's 2.
        assertEquals("PROJ-PLAN", claims.getStringClaim("planKey"));
        assertEquals("1", claims.getStringClaim("planId"));
        assertEquals("PROJ-PLAN7-JOB1-1", claims.getStringClaim("jobResultId"));
        // The stored expiry 60 is in minutes: 60 × 60 × 1000 = 3,600,000 ms from nbf to exp.
        assertEquals(60 * 60 * 1000, claims.getExpirationTime().getTime() - claims.getNotBeforeTime().getTime());
        // The issuer is also set as JWT_ISSUER next to the token.
        assertEquals("issuer-1", job.getVariableContext().getEffectiveVariables().get("JWT_ISSUER").getValue());
    }

    @Test
    public void queuedDeploymentTokenNamesTheMasterPlanOfItsProject() throws Exception {
        Fixture fixture = Fixture.configured("issuer-1");
        // Project 42 in the Fixture belongs to the branch PROJ-PLAN7.
        DeploymentContext deployment = new DeploymentContext(42, new ResultKey("DEPLOYMENT-42-1"), new BuildKey("d1"));

        new JwtInjectionPreDeploymentQueuedAction(fixture.tokenGenerator, fixture.configuration).execute(deployment);

        JWTClaimsSet claims = verifiedToken(fixture, deployment).getJWTClaimsSet();
        assertEquals("bambooDeployment", claims.getSubject());
        // The branch resolves to its master, as it does for jobs.
        assertEquals("PROJ-PLAN", claims.getStringClaim("planKey"));
        assertEquals("DEPLOYMENT-42-1", claims.getStringClaim("deploymentResultId"));
    }

    @Test(expected = IllegalStateException.class)
    public void jobWithoutParentBuildContextIsRefused() {
        Fixture fixture = Fixture.configured("issuer-1");
        // Fixture.job(null) has no parent build context, and the action throws
        // IllegalStateException instead of issuing a token.
        new JwtInjectionPreJobAction(fixture.configuration, fixture.tokenGenerator).execute(new StageExecution(), Fixture.job(null));
    }

    @Test
    public void blankIssuerFallsBackToTheInstanceName() throws Exception {
        // This fixture stores only the keys, no issuer.
        Fixture fixture = new Fixture("My CI  Server");
        fixture.configuration.persistKeys(Fixture.PRIVATE_PEM, Fixture.PUBLIC_PEM);
        BuildContext job = Fixture.job("PROJ-PLAN");

        new JwtInjectionPreJobAction(fixture.configuration, fixture.tokenGenerator).execute(new StageExecution(), job);

        // The fallback lowercases the instance name and turns each space into a hyphen, so "My CI
        // Server" becomes "my-ci--server" with two hyphens for the double space.
        assertEquals("my-ci--server", verifiedToken(fixture, job).getJWTClaimsSet().getIssuer());
    }
}
