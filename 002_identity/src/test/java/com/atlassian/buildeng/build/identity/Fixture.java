/*
 * Builds the host objects the identity tests run against. One RSA 2048 key pair is made when the
 * class loads and is rendered as PEM text. Each Fixture wires a GlobalConfiguration with its own
 * audit log and the given instance name. It also builds a TokenGenerator that sees chain 1
 * PROJ-PLAN, its branch chain 2 PROJ-PLAN7, and deployment project 42 on the branch. configured()
 * stores the keys, expiry 60 and kid-1, and job() makes a job context with an optional parent.
 */
package com.atlassian.buildeng.build.identity;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.configuration.AdministrationConfiguration;
import com.atlassian.bamboo.configuration.AdministrationConfigurationAccessor;
import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.persister.AuditLogService;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.PlanService;
import com.atlassian.bamboo.plan.cache.ImmutableChain;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.BuildKey;
import com.atlassian.bandana.BandanaManager;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * The host's side for the tests: a key pair, the settings, plans PROJ-PLAN and its branch
 * PROJ-PLAN7, and deployment project 42 of the branch.
 */
public class Fixture {
    /**
     * Made once and shared by every fixture and test, so a token signed in any test verifies with
     * PUBLIC_PEM.
     */
    public static final KeyPair KEYS = keyPair();
    /**
     * PEM text as the settings form would carry it; the public key comes out as a -----BEGIN
     * PUBLIC KEY----- block.
     */
    public static final String PRIVATE_PEM = pem(KEYS.getPrivate());
    public static final String PUBLIC_PEM = pem(KEYS.getPublic());

    /**
     * Each fixture has its own audit log, so a test counts only its own entries.
     */
    public final AuditLogService auditLog = new AuditLogService();
    public final GlobalConfiguration configuration;
    public final TokenGenerator tokenGenerator;

    public Fixture(String instanceName) {
        // The instance name goes into the administration configuration, where JwtInjectionTest
        // shows it becomes the issuer when none is stored.
        configuration = new GlobalConfiguration(new BandanaManager(), auditLog, new BambooAuthenticationContext("admin"),
                new SecretEncryptionService(), new AdministrationConfigurationAccessor(new AdministrationConfiguration(instanceName)));
        // 1 and 2 are the chain ids; a branch job's token carries planId 1, its master's.
        ImmutableChain master = new ImmutableChain(1, PlanKeys.getPlanKey("PROJ-PLAN"), null);
        ImmutableChain branch = new ImmutableChain(2, PlanKeys.getPlanKey("PROJ-PLAN7"), master);
        // Deployments of project 42 resolve to the master PROJ-PLAN, as JwtInjectionTest checks.
        tokenGenerator = new TokenGenerator(configuration,
                new DeploymentProjectService(new DeploymentProject(42, branch.getPlanKey())),
                new BuildPlanIdProvider(new PlanService(master, branch)));
    }

    /** A fixture whose settings hold the key pair, the issuer and the kid. */
    public static Fixture configured(String issuer) {
        Fixture fixture = new Fixture("CI");
        fixture.configuration.persistKeys(PRIVATE_PEM, PUBLIC_PEM);
        // 60 is the expiry as form text; JwtInjectionTest reads it as 60 minutes, 3,600,000 ms
        // between nbf and exp.
        fixture.configuration.persistOtherProperties(issuer, "60", "kid-1");
        return fixture;
    }

    /** A job of the plan, whose parent is the plan's own build context (none when plan is null). */
    public static BuildContext job(String plan) {
        // With plan null the job has no parent, the case the pre-job action refuses with
        // IllegalStateException.
        BuildContext parent = plan == null ? null
                : new BuildContext(PlanKeys.getPlanKey(plan), new ResultKey(plan + "-1"), new BuildKey("b1"), null);
        // The job itself is PROJ-PLAN7-JOB1 with result PROJ-PLAN7-JOB1-1 whatever plan is passed;
        // only the parent changes.
        return new BuildContext(PlanKeys.getPlanKey("PROJ-PLAN7-JOB1"), new ResultKey("PROJ-PLAN7-JOB1-1"), new BuildKey("b2"), parent);
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support RSA key pair generation, so this is rethrown
            // unchecked, which lets the static field be set from an initializer.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes a key or a PemObject, anything JcaPEMWriter can write; GlobalConfigurationTest passes
     * a PemObject to get the PKCS#1 form.
     */
    static String pem(Object key) {
        StringWriter text = new StringWriter();
        // JcaPEMWriter buffers its output, so it must be closed before the text is read;
        // try-with-resources closes it before the return.
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
