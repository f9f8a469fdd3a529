/*
 * Drives the build identity plug-in by hand. main turns the arguments into plans and deployment
 * projects and builds one GlobalConfiguration and TokenGenerator over them. It then serves the
 * settings Rest resource and reads standard input. Each line runs build or deploy: they create a
 * context, pass it through the plug-in's queue-time and pre-run actions, have run write log lines
 * holding the token and any package credentials, and print the resulting variables and stored log.
 * Actions and run reach the same logger through buildLoggerManager by result key, so whatever the
 * actions attach to it applies to run's lines.
 */
package com.atlassian.buildeng.examples;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.configuration.AdministrationConfiguration;
import com.atlassian.bamboo.configuration.AdministrationConfigurationAccessor;
import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;
import com.atlassian.bamboo.deployments.CustomPreDeploymentAction;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.persister.AuditLogService;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.PlanService;
import com.atlassian.bamboo.plan.cache.ImmutableChain;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.BuildKey;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.buildeng.build.identity.BuildPlanIdProvider;
import com.atlassian.buildeng.build.identity.GlobalConfiguration;
import com.atlassian.buildeng.build.identity.Rest;
import com.atlassian.buildeng.build.identity.TokenGenerator;
import com.atlassian.buildeng.build.identity.Utils;
import com.atlassian.buildeng.build.identity.lifecycle.ArtifactoryTokenInjectionPostBuildAction;
import com.atlassian.buildeng.build.identity.lifecycle.ArtifactoryTokenInjectionPreBuildAction;
import com.atlassian.buildeng.build.identity.lifecycle.ArtifactoryTokenInjectionPreDeploymentAction;
import com.atlassian.buildeng.build.identity.lifecycle.JwtInjectionPreDeploymentQueuedAction;
import com.atlassian.buildeng.build.identity.lifecycle.JwtInjectionPreJobAction;
import com.atlassian.buildeng.build.identity.lifecycle.JwtLogMutatorPreBuildAction;
import com.atlassian.buildeng.build.identity.lifecycle.JwtLogMutatorPreDeploymentAction;
import com.atlassian.buildeng.build.identity.tokenator.ConfigurationFileReplacer;
import com.sun.jersey.api.container.grizzly.GrizzlyServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The host's part for the build identity plug-in (002): builds the CI-server stand-ins, creates the
 * plug-in's classes as the host would, serves the settings REST resource on loopback, and runs each
 * build (a plan key) or deployment (a deployment project id) named on a line of standard input
 * through the lifecycle actions in the host's order, printing its variables and its masked log.
 * Usage: IdentityExample PORT INSTANCE_NAME ITEM... where an ITEM is PROJ-PLAN, BRANCH=MASTER for a
 * branch plan of an earlier plan, or ID:PROJ-PLAN for a deployment project of a plan.
 */
public class IdentityExample {
    /**
     * One manager for the whole process: it keeps one logger per result key, so the actions and
     * run share the logger of each build or deployment.
     */
    private final BuildLoggerManager buildLoggerManager = new BuildLoggerManager();
    private final GlobalConfiguration globalConfiguration;
    private final TokenGenerator tokenGenerator;
    /**
     * Counts builds and deployments together; each one takes a new number into its result key, so
     * naming a plan twice still gets a fresh logger.
     */
    private int runs;

    private IdentityExample(String instanceName, PlanService planService, DeploymentProjectService deploymentProjectService) {
        globalConfiguration = new GlobalConfiguration(new BandanaManager(), new AuditLogService(),
                new BambooAuthenticationContext("admin"), new SecretEncryptionService(),
                new AdministrationConfigurationAccessor(new AdministrationConfiguration(instanceName)));
        tokenGenerator = new TokenGenerator(globalConfiguration, deploymentProjectService, new BuildPlanIdProvider(planService));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: IdentityExample PORT INSTANCE_NAME [PROJ-PLAN | BRANCH=PROJ-PLAN | ID:PROJ-PLAN]...");
            System.exit(2);
        }
        Map<String, ImmutableChain> plans = new HashMap<>();
        List<DeploymentProject> deploymentProjects = new ArrayList<>();
        // The first two arguments are the port and instance name, so items start at index 2.
        for (String item : Arrays.asList(args).subList(2, args.length)) {
            // The split cuts at the first "=" or ":", so "12:PROJ-PLAN" gives an id and a plan key
            // and "PROJ-BR=PROJ-PLAN" gives a branch and its master.
            String[] parts = item.split("[=:]", 2);
            // Any ":" makes an item a deployment project; parts[0] must then be a number, or
            // parseLong throws out of main.
            if (item.contains(":")) {
                deploymentProjects.add(new DeploymentProject(Long.parseLong(parts[0]), PlanKeys.getPlanKey(parts[1])));
            } else {
                ImmutableChain master = parts.length == 2 ? plans.get(parts[1]) : null;
                // The chain id is the map size before the put plus one, so the first plan gets 1
                // and the second 2. The master is found only among earlier items, and an unknown
                // one gives null.
                plans.put(parts[0], new ImmutableChain(plans.size() + 1, PlanKeys.getPlanKey(parts[0]), master));
            }
        }
        IdentityExample host = new IdentityExample(args[1], new PlanService(plans.values().toArray(new ImmutableChain[0])),
                new DeploymentProjectService(deploymentProjects.toArray(new DeploymentProject[0])));

        ResourceConfig resources = new DefaultResourceConfig();
        resources.getSingletons().add(new Rest(host.globalConfiguration));
        resources.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        resources.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        URI base = URI.create("http://127.0.0.1:" + args[0] + "/");
        GrizzlyServerFactory.create(base, resources);
        System.out.println("Settings REST resource at " + base + "configuration; name a plan key or a deployment project id on each line");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input, one item per line.
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            try {
                // A line of digits only is a deployment project id, any other non-blank line a
                // plan key, and blank lines are skipped.
                if (line.matches("\\d+")) {
                    host.deploy(Long.parseLong(line));
                } else if (!line.isEmpty()) {
                    host.build(PlanKeys.getPlanKey(line));
                }
            } catch (Exception e) {
                // A failure is printed with its line and the loop goes on to the next line.
                System.out.println("== " + line + " failed: " + e);
            }
        }
        // Ends the process, server included, once input runs out.
        System.exit(0);
    }

    private void build(PlanKey planKey) throws Exception {
        // run is the counter after the increment, so the first item handled gets 1; the plan's and
        // the job's result keys both carry it.
        int run = ++runs;
        BuildContext plan = new BuildContext(planKey, new ResultKey(planKey + "-" + run), new BuildKey(UUID.randomUUID().toString()), null);
        // The job key is the plan key's text plus -JOB1: if the plan key reads PROJ-PLAN, the job
        // is PROJ-PLAN-JOB1 and its first result key PROJ-PLAN-JOB1-1.
        PlanKey jobKey = PlanKeys.getPlanKey(planKey + "-JOB1");
        BuildContext job = new BuildContext(jobKey, new ResultKey(jobKey + "-" + run), new BuildKey(UUID.randomUUID().toString()), plan);

        // The queue-time action runs first and only on the job context; the plan context serves as
        // the job's parent.
        new JwtInjectionPreJobAction(globalConfiguration, tokenGenerator).execute(new StageExecution(), job);
        // Each pre-build action is validated, given the job context and called, in list order.
        // validate gets null, and the errors it returns are not read.
        for (CustomPreBuildAction action : Arrays.asList(new JwtLogMutatorPreBuildAction(buildLoggerManager),
                new ArtifactoryTokenInjectionPreBuildAction(buildLoggerManager))) {
            action.validate(null);
            action.init(job);
            action.call();
        }
        // run comes after the pre-build actions, so its lines pass through what they set up on the
        // job's logger, and before the post-build action.
        run(job);
        ArtifactoryTokenInjectionPostBuildAction postBuildAction = new ArtifactoryTokenInjectionPostBuildAction(buildLoggerManager);
        // The post-build action is likewise initialised with the job context before it is called.
        postBuildAction.init(job);
        postBuildAction.call();
        print("Build " + job.getResultKey(), job);
    }

    private void deploy(long deploymentProjectId) {
        DeploymentContext deployment = new DeploymentContext(deploymentProjectId,
                new ResultKey("DEPLOYMENT-" + deploymentProjectId + "-" + ++runs), new BuildKey(UUID.randomUUID().toString()));
        new JwtInjectionPreDeploymentQueuedAction(tokenGenerator, globalConfiguration).execute(deployment);
        // Pre-deployment actions run in list order after the queue-time action; no post action
        // runs for a deployment.
        for (CustomPreDeploymentAction action : Arrays.asList(new JwtLogMutatorPreDeploymentAction(buildLoggerManager),
                new ArtifactoryTokenInjectionPreDeploymentAction(buildLoggerManager))) {
            action.execute(deployment);
        }
        run(deployment);
        print("Deployment " + deployment.getResultKey(), deployment);
    }

    /**
     * Logs what a running build would: the token and, when the build has them, the package credentials
     * in their three forms.
     */
    private void run(CommonContext context) {
        // BuildLoggerManager creates the logger on first request, so this is the same one the
        // actions got for this result key.
        BuildLogger buildLogger = buildLoggerManager.getLogger(context.getResultKey());
        // A missing variable gives null, and a null token is logged as the text null.
        String token = value(context, "JWT_TOKEN");
        String username = value(context, "packages.user.username");
        String password = value(context, "packages.user.api.key.password");
        buildLogger.addBuildLogEntry("curl -H 'Authorization: Bearer " + token + "' https://service.example/");
        // The token also goes through the error path, so the output shows how error entries are
        // handled.
        buildLogger.addErrorLogEntry("Token refused: " + token, null);
        // Credential lines appear only when both the username and the password are set.
        if (username != null && password != null) {
            buildLogger.addBuildLogEntry("npm login as " + username + " with password " + password);
            buildLogger.addBuildLogEntry("password in base64: " + Utils.base64EncodeToString(password));
            buildLogger.addBuildLogEntry("Authorization: Basic " + Utils.base64EncodeToString(username + ":" + password));
        }
        // For a build this runs before the post-build action, so it shows the file as the
        // pre-build actions left it.
        File credentialFile = ConfigurationFileReplacer.credentialFile();
        buildLogger.addBuildLogEntry("credential file " + credentialFile + (credentialFile.exists() ? " is present" : " is absent"));
    }

    private static String value(CommonContext context, String key) {
        // The effective variables include what the actions added; a missing key gives null rather
        // than an exception.
        VariableDefinitionContext variable = context.getVariableContext().getEffectiveVariables().get(key);
        return variable != null ? variable.getValue() : null;
    }

    private void print(String title, CommonContext context) {
        System.out.println("== " + title + " variables");
        // Copying into a TreeMap sorts the variables by key, so the printed order does not depend
        // on the map's own order.
        for (VariableDefinitionContext variable : new TreeMap<>(context.getVariableContext().getEffectiveVariables()).values()) {
            System.out.println(variable.getKey() + "=" + variable.getValue());
        }
        System.out.println("== " + title + " build log");
        // Entries are printed as stored, after whatever mutators the logger held had changed them.
        for (LogEntry entry : buildLoggerManager.getLogger(context.getResultKey()).getBuildLog()) {
            System.out.println(entry.getLog());
        }
    }
}
