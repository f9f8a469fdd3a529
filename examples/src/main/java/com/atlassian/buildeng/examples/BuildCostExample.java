package com.atlassian.buildeng.examples;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.buildeng.AthenaConnectionPool;
import com.atlassian.buildeng.PlanCostEstimate;
import com.atlassian.buildeng.Rest;
import com.sun.jersey.api.container.grizzly.GrizzlyServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for the build cost plug-in (001): builds the CI-server stand-ins, creates the
 * plug-in's components as the host would and serves its REST resource on loopback.
 * Usage: BuildCostExample PORT ZONE_SECRET PLAN... where a PLAN is PROJ-PLAN, or BRANCH=MASTER for a
 * branch plan of an earlier master plan.
 */
public class BuildCostExample {

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: BuildCostExample PORT ZONE_SECRET [PROJ-PLAN | PROJ-BRANCH=PROJ-PLAN]...");
            System.exit(2);
        }
        VariableDefinitionManager variables = new VariableDefinitionManager(
                new VariableDefinition("build.cost.socrates.zone.secret", args[1]));
        Map<String, Plan> plans = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            // A limit of 2 cuts at the first "=" only, so "A-B=A-M" gives the branch key and its
            // master key, and an item without "=" gives one part and no master.
            String[] branchAndMaster = args[i].split("=", 2);
            // The master is looked up among plans already read, so it must come earlier on the
            // command line; a master named later or not at all yields null here.
            Plan master = branchAndMaster.length == 2 ? plans.get(branchAndMaster[1]) : null;
            // Plans are keyed by the argument text, so a key given twice keeps only the later
            // plan.
            plans.put(branchAndMaster[0], new Plan(PlanKeys.getPlanKey(branchAndMaster[0]), master));
        }
        PlanManager planManager = new PlanManager(plans.values().toArray(new Plan[0]));

        AthenaConnectionPool athenaConnectionPool = new AthenaConnectionPool(variables);
        PlanCostEstimate planCostEstimate = new PlanCostEstimate(athenaConnectionPool, planManager);
        ResourceConfig resources = new DefaultResourceConfig();
        resources.getSingletons().add(new Rest(planCostEstimate));
        // POJO mapping lets Jersey write the resource's returned objects as JSON.
        resources.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        resources.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        URI base = URI.create("http://127.0.0.1:" + args[0] + "/");
        GrizzlyServerFactory.create(base, resources);
        System.out.println("Build cost REST resource at " + base + "getResult/{planKey} and " + base + "getCachedResult/{planKey}");
    }
}
