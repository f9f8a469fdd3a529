/*
 * Serves two JSON GET endpoints that both turn the path's plan key into a PlanKey and reply with a
 * map holding monthly_build_cost from PlanCostEstimate. Both go through the same cached lookup, so
 * getResult also returns cached data.
 */
package com.atlassian.buildeng;

import com.atlassian.bamboo.plan.PlanKeys;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/")
@Produces({"application/json"})
public class Rest {

    private final PlanCostEstimate planCostEstimate;

    @Autowired
    public Rest(PlanCostEstimate planCostEstimate) {
        this.planCostEstimate = planCostEstimate;
    }

    @GET
    @Path("/getCachedResult/{planKey}")
    @Produces({"application/json"})
    public Response getCachedResult(@PathParam("planKey") String planKey) {
        return createResponse(planKey);
    }

    @GET
    @Path("getResult/{planKey}")
    @Produces({"application/json"})
    public Response getResult(@PathParam("planKey") String planKey) {
        return createResponse(planKey);
    }

    private Response createResponse(String planKey) {
        Map<String, Object> result = new HashMap<>();
        String cost = planCostEstimate.getPlanCost(PlanKeys.getPlanKey(planKey));
        result.put("monthly_build_cost", cost);
        // The status is 200 even when cost holds the missing_data or query_failed marker.
        return Response.ok(result).build();
    }

}
