/*
 * Builds and signs RS256 JWTs that identify a running Bamboo job or deployment. Both generateToken
 * overloads resolve the owning plan to its master plan key through BuildPlanIdProvider, then call
 * generate with the matching Subject. generate reads the issuer, expiry, key id and private key
 * from GlobalConfiguration on every call. It sets subject, issuer, not-before, expiry, JWT id,
 * plan id, plan key and a subject-specific result claim. Lookup failures throw, while JOSE or IO
 * failures while signing yield an empty string.
 */
package com.atlassian.buildeng.build.identity;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.InternalDeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.plan.PlanIdentifier;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.BuildIdentifier;
import com.atlassian.bamboo.v2.build.BuildKey;
import com.google.common.annotations.VisibleForTesting;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.security.PrivateKey;
import java.time.Duration;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class TokenGenerator {

    /**
     * Every token carries these claim names, so renaming them changes what token readers receive.
     */
    public static final String PLAN_ID_CLAIM = "planId";
    public static final String PLAN_KEY_CLAIM = "planKey";

    private final GlobalConfiguration globalConfiguration;
    private final DeploymentProjectService deploymentProjectService;
    private final BuildPlanIdProvider planIdProvider;

    private static final Logger logger = Logger.getLogger(TokenGenerator.class.getName());

    public TokenGenerator(GlobalConfiguration globalConfiguration, DeploymentProjectService deploymentProjectService, BuildPlanIdProvider planIdProvider) {
        this.globalConfiguration = Objects.requireNonNull(globalConfiguration);
        this.deploymentProjectService = Objects.requireNonNull(deploymentProjectService);
        this.planIdProvider = Objects.requireNonNull(planIdProvider);
    }

    public String generateToken(BuildContext context) {
        logger.log(Level.INFO, "Generating JWT token for build {0}", context.getResultKey());
        // The plan key comes from the parent build context rather than the job itself. A missing
        // parent and a plan that cannot be resolved both end in the same "parent build context is
        // null" exception.
        PlanKey masterPlanKey = Optional.ofNullable(context.getParentBuildContext())
                .map(BuildIdentifier::getTypedPlanKey)
                .flatMap(planIdProvider::getMasterPlan)
                .map(PlanIdentifier::getPlanKey)
                .orElseThrow(() -> new IllegalStateException("parent build context is null"));

        return generate(Subject.JOB, masterPlanKey, context.getResultKey(), context.getBuildKey());
    }

    public String generateToken(DeploymentContext context) {
        long deploymentProjectId = context.getDeploymentProjectId();
        logger.log(Level.INFO, "Generating JWT token for deployment {0}", deploymentProjectId);
        // A null deployment project, or a plan key that resolves to no plan, ends in the
        // IllegalStateException below.
        DeploymentProject deployment = deploymentProjectService.getDeploymentProject(deploymentProjectId);
        PlanKey planKey = Optional.ofNullable(deployment)
                .map(InternalDeploymentProject::getPlanKey)
                .flatMap(planIdProvider::getMasterPlan)
                .map(PlanIdentifier::getPlanKey).orElseThrow(() -> new IllegalStateException("planKey must not be null for deployment project"));

        return generate(Subject.DEPLOYMENT, planKey, context.getResultKey(), context.getBuildKey());
    }

    private String generate(Subject subject, PlanKey planKey, ResultKey resultKey, BuildKey buildKey) {
        try {
            // notBeforeTime and expirationTime are built from milliseconds since epoch, that's why we use System.currentTimeMillis()
            final long now = System.currentTimeMillis();

            // planKey is already a master key, so this lookup resolves the same plan again. Its
            // empty result throws IllegalArgumentException, which the catch below does not handle.
            String planId = planIdProvider.getPlanId(planKey).orElseThrow(() -> new IllegalArgumentException("could not get plan id by provided plan key: " + planKey));
            // Prepare JWT with claims set for token
            JWTClaimsSet.Builder claimsSet = new JWTClaimsSet.Builder()
                    .subject(subject.getSubject())
                    .issuer(globalConfiguration.getJwtIssuer())
                    .notBeforeTime(new Date(now))
                    .expirationTime(new Date(now + Duration.ofMinutes(globalConfiguration.getJwtExpiry()).toMillis()))
                    .jwtID(buildKey.getKey())
                    .claim(PLAN_ID_CLAIM, planId)
                    .claim(PLAN_KEY_CLAIM, planKey.toString())
                    .claim(subject.getResultClaim(), resultKey.toString());

            JWSHeader.Builder header = new JWSHeader.Builder(JWSAlgorithm.RS256).type(JOSEObjectType.JWT);
            // The kid header is added only when a non-blank key id is configured; otherwise the
            // header has just alg and typ.
            if (StringUtils.isNotBlank(globalConfiguration.getKeyId())) {
                logger.log(Level.FINE, "Using configured JWT key ID");
                header = header.keyID(globalConfiguration.getKeyId());
            }

            SignedJWT signedJwt = new SignedJWT(header.build(), claimsSet.build());

            // Get RSA private key
            PrivateKey key = globalConfiguration.getPrivateKey();

            // Sign the JWT Token
            RSASSASigner signer = new RSASSASigner(key);
            signedJwt.sign(signer);

            // To serialize to compact form, produces something like:
            // eyJhbGciOiJSUz......
            return signedJwt.serialize();
        } catch (JOSEException | IOException ex) {
            // Callers get "" rather than an exception, so an empty token has to be treated as a
            // failure.
            logger.log(Level.SEVERE, "Could not generate token, returning empty string: {0}", ex);
            return "";
        }
    }


    @VisibleForTesting
    enum Subject {
        JOB("bambooBuild", "jobResultId"),
        DEPLOYMENT("bambooDeployment", "deploymentResultId");

        private final String resultClaim;
        private final String subject;

        Subject(String subject, String result) {
            this.subject = subject;
            this.resultClaim = result;
        }

        public String getResultClaim() {
            return resultClaim;
        }

        public String getSubject() {
            return subject;
        }
    }
}
