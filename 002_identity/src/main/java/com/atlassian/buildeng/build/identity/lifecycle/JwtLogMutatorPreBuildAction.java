/*
 * Masks the job's JWT in its build log. Bamboo calls init with the build context and then call,
 * which registers a log mutator built from the JWT_TOKEN variable. The static injectMutator is
 * also used by the deployment variant. The token is read only when the mutator is added, so
 * JWT_TOKEN must already be set by then.
 */
package com.atlassian.buildeng.build.identity.lifecycle;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.logger.LogMutator;
import com.atlassian.bamboo.util.PasswordMaskingUtils;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.utils.error.SimpleErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

public class JwtLogMutatorPreBuildAction implements CustomPreBuildAction {

    private BuildContext context;    
    private final BuildLoggerManager buildLoggerManager;
    
    public JwtLogMutatorPreBuildAction(BuildLoggerManager buildLoggerManager) {
        this.buildLoggerManager = buildLoggerManager;
    }
    
    /**
     * No configuration checks apply, so validation always passes.
     */
    @Override
    public ErrorCollection validate(BuildConfiguration config) {
        //just returning an empty collection
        return new SimpleErrorCollection();
    }

    @Override
    public void init(BuildContext buildContext) {
        this.context = buildContext;
    }

    @Override
    public BuildContext call() throws InterruptedException, Exception {
        injectMutator(context, buildLoggerManager);
        return context;
    }
    
    /**
     * If JWT_TOKEN is missing, the mutator is still added but returns every entry unchanged.
     */
    static void injectMutator(CommonContext cc, BuildLoggerManager buildLoggerManager) {
        VariableDefinitionContext variable = 
                cc.getVariableContext().getEffectiveVariables().get("JWT_TOKEN");
        final String variableValue = variable != null ? variable.getValue() : null;
        
        buildLoggerManager.getLogger(cc.getResultKey()).getMutatorStack().add(new LogMutator() {
            @Override
            public LogEntry mutate(LogEntry logEntry) {
                if (variableValue != null) {
                    // Unlike the Artifactory mutator, this does not check for the token first.
                    // Every entry is cloned from its unstyled text, even when nothing is replaced.
                    return logEntry.cloneAndMutate(PasswordMaskingUtils.mask(logEntry.getUnstyledLog(), variableValue));
                } else {
                    return logEntry;
                }
            }

            @Override
            public LogEntry mutateError(LogEntry logEntry) {
                // Error entries are masked the same way as normal ones.
                return mutate(logEntry);
            }
            
        });
    }
    
}
