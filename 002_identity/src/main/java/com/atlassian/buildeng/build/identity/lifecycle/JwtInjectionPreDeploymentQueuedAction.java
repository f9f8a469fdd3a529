/*
 * Generates a JWT for a deployment when it is queued. It stores the JWT and the configured issuer
 * as local variables on the deployment's variable context, using the job action's shared helper.
 * The Artifactory and log-masking deployment actions read JWT_TOKEN and JWT_ISSUER from that
 * context, so these variables must already be set when those actions run.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.deployments.plugins.PreDeploymentQueuedAction;
import com.atlassian.buildeng.build.identity.GlobalConfiguration;
import com.atlassian.buildeng.build.identity.TokenGenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class JwtInjectionPreDeploymentQueuedAction implements PreDeploymentQueuedAction {

    private final TokenGenerator tokenGenerator;
    private final GlobalConfiguration globalConfiguration;
    private static final Logger logger = Logger.getLogger(JwtInjectionPreDeploymentQueuedAction.class.getName());
    
    public JwtInjectionPreDeploymentQueuedAction(TokenGenerator tokenGenerator, GlobalConfiguration globalConfiguration) {
        this.tokenGenerator = tokenGenerator;
        this.globalConfiguration = globalConfiguration;
    }
    
    @Override
    public void execute(@NotNull DeploymentContext deploymentContext) {
        JwtInjectionPreJobAction.addLocalVariables(tokenGenerator.generateToken(deploymentContext), deploymentContext, this.globalConfiguration);
        // The log line records the deployment project id, not a result key, so every queued run of
        // one project logs the same id.
        logger.log(Level.INFO, "Added JWT token for deployment {0}", deploymentContext.getDeploymentProjectId());
    }    
}
