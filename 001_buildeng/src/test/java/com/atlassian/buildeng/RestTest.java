/*
 * Tests the cost REST resource end to end. The class setup starts a vault server on a free port
 * and points the vault.addr property at it. It also fills an in-memory H2 table build_cost,
 * reached through the driver's H2 URL property. Each test builds a Rest over a PlanCostEstimate,
 * an AthenaConnectionPool fed the given global variables, and a PlanManager holding PROJ-PLAN and
 * its branch PROJ-PLAN12. It then reads the monthly_build_cost entry of the answer.
 */
package com.atlassian.buildeng;

import static org.junit.Assert.assertEquals;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.sun.net.httpserver.HttpServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDateTime;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RestTest {
    /**
     * The zone secret the vault server starts with; tests pass it, or a wrong value, as the global
     * variable build.cost.socrates.zone.secret.
     */
    private static final String SECRET = "zone-secret";
    private static HttpServer vault;

    @BeforeClass
    public static void startVaultAndLoadCosts() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back into vault.addr.
        vault = stubs.VaultServer.start(0, "<VAULT_ROLE_ID>", SECRET);
        System.setProperty("vault.addr", "http://127.0.0.1:" + vault.getAddress().getPort());
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so the tests' queries still find the table.
        System.setProperty(com.simba.athena.jdbc.Driver.H2_URL_PROPERTY, "jdbc:h2:mem:cost;DB_CLOSE_DELAY=-1");
        try (Connection connection = DriverManager.getConnection(System.getProperty(com.simba.athena.jdbc.Driver.H2_URL_PROPERTY))) {
            // Rows are dated relative to now, so the expected figure does not drift with the
            // calendar. proj-plan has 10 this month, 20 one month ago and 900 two months ago. The
            // tests expect 15.0 for PROJ-PLAN, which is (10 + 20) / 2, so the 900 row does not
            // enter the figure.
            connection.createStatement().execute("CREATE TABLE build_cost (plan_key VARCHAR, billing_month VARCHAR, cost DOUBLE);"
                    + "INSERT INTO build_cost VALUES ('proj-plan', '" + month(0) + "', 10), ('proj-plan', '" + month(1) + "', 20),"
                    + " ('proj-plan', '" + month(2) + "', 900), ('proj-other', '" + month(0) + "', 5)");
        }
    }

    private static String month(int monthsAgo) {
        // Uses the formatter PlanCostEstimate exposes, so the stored billing_month values follow
        // its pattern.
        return LocalDateTime.now().minusMonths(monthsAgo).format(PlanCostEstimate.format);
    }

    @AfterClass
    public static void stopVault() {
        vault.stop(0);
    }

    /**
     * Calls the cached or the uncached endpoint and takes monthly_build_cost from the map entity,
     * which is either a number as text or a status word such as missing_data or query_failed.
     */
    private static Object cost(Rest rest, String planKey, boolean cached) {
        return ((Map<?, ?>) (cached ? rest.getCachedResult(planKey) : rest.getResult(planKey)).getEntity()).get("monthly_build_cost");
    }

    private static Rest rest(VariableDefinition... globals) {
        // PROJ-PLAN12 is a branch whose master is PROJ-PLAN, so the branch can be answered with
        // the master's rows.
        Plan master = new Plan(PlanKeys.getPlanKey("PROJ-PLAN"), null);
        PlanManager planManager = new PlanManager(master, new Plan(PlanKeys.getPlanKey("PROJ-PLAN12"), master));
        return new Rest(new PlanCostEstimate(new AthenaConnectionPool(new VariableDefinitionManager(globals)), planManager));
    }

    @Test
    public void answersTheMonthlyCostOfAPlanAndOfItsBranch() {
        Rest rest = rest(new VariableDefinition("build.cost.socrates.zone.secret", SECRET));

        // The branch answers the master's 15.0 even through the cached path, and a plan with no
        // rows answers missing_data rather than failing.
        assertEquals("15.0", cost(rest, "PROJ-PLAN", false));
        assertEquals("15.0", cost(rest, "PROJ-PLAN12", true));
        assertEquals("missing_data", cost(rest, "PROJ-NOPE", false));
    }

    @Test
    public void queryFailsWithoutTheZoneSecretVariable() {
        // With no global variables there is no zone secret, and the answer is query_failed.
        assertEquals("query_failed", cost(rest(), "PROJ-PLAN", false));
    }

    @Test
    public void queryFailsWhenVaultRefusesTheSecret() {
        // A secret that differs from the one the vault server was started with also ends in
        // query_failed, here through the cached path.
        assertEquals("query_failed", cost(rest(new VariableDefinition("build.cost.socrates.zone.secret", "wrong")), "PROJ-PLAN", true));
    }
}
