/*
 * Before each job runs, generates a JWT for the build. It adds the JWT to the build's variable
 * context as JWT_TOKEN and the configured issuer as JWT_ISSUER. The static addLocalVariables
 * helper is shared with the deployment queued action, so both paths publish the same two names
 * that the Artifactory and log-masking actions look up.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.chains.plugins.PreJobAction;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.buildeng.build.identity.GlobalConfiguration;
import com.atlassian.buildeng.build.identity.TokenGenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JwtInjectionPreJobAction implements PreJobAction {

    private final GlobalConfiguration globalConfiguration;
    private final TokenGenerator tokenGenerator;
    private static final Logger logger = Logger.getLogger(JwtInjectionPreJobAction.class.getName());

    public JwtInjectionPreJobAction(GlobalConfiguration globalConfiguration, TokenGenerator tokenGenerator) {
        this.globalConfiguration = globalConfiguration;
        this.tokenGenerator = tokenGenerator;
    }

    @Override
    public void execute(StageExecution stageExecution, BuildContext buildContext) {
        // The token is generated from this job's build context, so each job receives its own JWT.
        addLocalVariables(tokenGenerator.generateToken(buildContext), buildContext, this.globalConfiguration);
        logger.log(Level.INFO, "Added JWT token for build {0}", buildContext.getResultKey());
    }  
    
   /**
    * These names must match the keys read in ArtifactoryTokenatorActions and
    * JwtLogMutatorPreBuildAction. The issuer is read from global configuration on each call, so a
    * changed setting applies from the next job or deployment.
    */
   static void addLocalVariables(String token, CommonContext commonContext, GlobalConfiguration globalConfiguration) {    
        commonContext.getVariableContext().addLocalVariable("JWT_TOKEN", token);
        commonContext.getVariableContext().addLocalVariable("JWT_ISSUER", globalConfiguration.getJwtIssuer());        
    }
}
