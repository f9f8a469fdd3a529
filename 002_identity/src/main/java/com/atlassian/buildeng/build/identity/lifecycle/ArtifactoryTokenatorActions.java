/*
 * Static helpers shared by the build and deployment actions to set up and clear Artifactory
 * credentials for one result. getAndInjectArtifactoryToken turns the JWT_TOKEN and JWT_ISSUER
 * variables into a token through ArtifactoryTokenator. injectMutator masks the packages.user
 * password in that result's log, and cleanArtifactoryTokenTemplates clears credential files. Each
 * helper finds the build logger by the context's result key, so its log output and masking belong
 * to that one result.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.build.logger.LogMutator;
import com.atlassian.bamboo.util.PasswordMaskingUtils;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.buildeng.build.identity.Utils;
import com.atlassian.buildeng.build.identity.tokenator.ArtifactoryTokenator;
import com.atlassian.buildeng.build.identity.tokenator.ConfigurationFileReplacer;
import com.atlassian.buildeng.build.identity.tokenator.TokenatorResponseModel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArtifactoryTokenatorActions {

    private static final Logger logger = Logger.getLogger(ArtifactoryTokenatorActions.class.getName());

    /**
     * Both JWT variables come from the effective variables. If either is missing, a note goes to
     * the server logger at INFO and the method returns without writing to the build log.
     */
    static void getAndInjectArtifactoryToken(CommonContext commonContext, BuildLoggerManager buildLoggerManager) {
        VariableDefinitionContext variableToken = commonContext.getVariableContext().getEffectiveVariables().get("JWT_TOKEN");
        VariableDefinitionContext variableIssuer = commonContext.getVariableContext().getEffectiveVariables().get("JWT_ISSUER");

        if (variableToken == null || variableIssuer == null) {
            logger.log(Level.INFO, "Could not find JWT token or Issuer");
            return;
        }
            String token = variableToken.getValue();
            String issuer = variableIssuer.getValue();
            BuildLogger buildLogger = buildLoggerManager.getLogger(commonContext.getResultKey());
            // The issuer's compliance result is passed to getToken along with the JWT, and the
            // response is loaded into the context. An IOException from any of the three calls is
            // written to the build log as an error and not rethrown, so the build carries on
            // without a token.
            try {
                boolean compliant = ArtifactoryTokenator.checkCompliance(issuer);
                TokenatorResponseModel model = ArtifactoryTokenator.getToken(compliant, token);
                ArtifactoryTokenator.loadTokenatorCredentials(model, buildLogger, commonContext);
            } catch (IOException e) {
                buildLogger.addErrorLogEntry("Could not get token for artifactory", e);
            }
    }

    static void injectMutator(CommonContext commonContext, BuildLoggerManager buildLoggerManager) {
        VariableDefinitionContext artifactoryUsernameVariable = commonContext.getVariableContext().getEffectiveVariables()
                    .get("packages.user.username");
        VariableDefinitionContext artifactoryPasswordVariable = commonContext.getVariableContext().getEffectiveVariables()
                    .get("packages.user.api.key.password");

        // Values are read once, here. A variable set after the mutator is added is never seen. A
        // missing password turns masking off, and a missing username stays null.
        final String artifactoryUsername = artifactoryUsernameVariable != null ? artifactoryUsernameVariable.getValue() : null;
        final String artifactoryPassword = artifactoryPasswordVariable != null ? artifactoryPasswordVariable.getValue() : null;

        // The mutator is pushed onto this result's logger, so it acts on every later entry of that
        // result.
        buildLoggerManager.getLogger(commonContext.getResultKey()).getMutatorStack().add(new LogMutator() {
            @Override
            public LogEntry mutate(LogEntry logEntry) {
                if (artifactoryPassword != null) {
                    return mutateArtifactoryCredential(logEntry, artifactoryPassword);
                }
                return logEntry;
            }

            // Each entry is checked in turn for three forms: the raw password, its base64, and the
            // base64 of "username:password". Every form found is masked in that entry. A missing
            // username is concatenated as the text "null".
            private LogEntry mutateArtifactoryCredential(LogEntry logEntry, String artifactoryPassword) {
                String artifactoryUsernameAndPasswordInBase64 = Utils
                            .base64EncodeToString(artifactoryUsername + ":" + artifactoryPassword);
                String artifactoryPasswordInBase64 = Utils.base64EncodeToString(artifactoryPassword);

                // Presence is tested on getLog, but masking rewrites from getUnstyledLog. Example:
                // for password p4ss the base64 form cDRzcw== is also masked wherever it appears.
                if (logEntry.getLog().contains(artifactoryPassword)) {
                    logEntry = logEntry.cloneAndMutate(
                                    PasswordMaskingUtils.mask(logEntry.getUnstyledLog(), artifactoryPassword));
                }

                if (logEntry.getLog().contains(artifactoryPasswordInBase64)) {
                    logEntry = logEntry.cloneAndMutate(
                                    PasswordMaskingUtils.mask(logEntry.getUnstyledLog(), artifactoryPasswordInBase64));
                }
                // Each check works on the entry left by the previous step, so a line holding both
                // the raw and an encoded form has every form masked.
                if (logEntry.getLog().contains(artifactoryUsernameAndPasswordInBase64)) {
                    return logEntry.cloneAndMutate(PasswordMaskingUtils
                                    .mask(logEntry.getUnstyledLog(), artifactoryUsernameAndPasswordInBase64));
                }
                return logEntry;
            }

            @Override
            public LogEntry mutateError(LogEntry logEntry) {
                return mutate(logEntry);
            }
        });
    }

    /**
     * The context supplies only the result key. The cleanup reports through that result's build
     * logger.
     */
    static void cleanArtifactoryTokenTemplates(CommonContext commonContext, BuildLoggerManager buildLoggerManager) {
        BuildLogger buildLogger = buildLoggerManager.getLogger(commonContext.getResultKey());
        ConfigurationFileReplacer.cleanCredentialFiles(buildLogger);
    }
}
