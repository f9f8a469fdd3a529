/*
 * Returns a plan's estimated monthly build cost as text, looked up through a Guava cache keyed by
 * master plan key, so a plan and all its branches share one entry. On a miss, the loader reads
 * cost_query.sql from the classpath and fills in the lowercased plan key and the current and
 * previous months. It runs the query on a pooled Athena connection and returns the first column of
 * the first row. The loader turns failures into the query_failed marker, which is cached like a
 * real value for a day, so that plan is not queried again until the entry expires.
 */
package com.atlassian.buildeng;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanManager;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanCostEstimate {

    private static final Logger log = LoggerFactory.getLogger(PlanCostEstimate.class);

    private final AthenaConnectionPool athenaConnectionPool;
    private final PlanManager planManager;

    static final String SQL_FILE = "cost_query.sql";
    static final String MISSING_DATA = "missing_data";
    static final String QUERY_FAILED = "query_failed";
    static final String PLAN_KEY_TEMPLATE = "PLAN_NAME_KEY";
    static final String CURRENT_MONTH_TEMPLATE = "CURRENT_MONTH";
    static final String PREVIOUS_MONTH_TEMPLATE = "PREVIOUS_MONTH";
    static final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM");

    private final LoadingCache<PlanKey, String> cache;

    public PlanCostEstimate(AthenaConnectionPool athenaConnectionPool, PlanManager planManager) {
        this.athenaConnectionPool = athenaConnectionPool;
        this.planManager = planManager;

        // cacheLoader is declared below, but field initializers run before the constructor body,
        // so it is already set when the cache is built here.
        cache = CacheBuilder.newBuilder()
            .initialCapacity(300)
            .concurrencyLevel(10)
            .expireAfterWrite(1, TimeUnit.DAYS)
            .build(cacheLoader);
    }

    private final CacheLoader<PlanKey, String> cacheLoader = new CacheLoader<PlanKey, String>() {
        @Override
        public String load(final PlanKey key) throws Exception {
            StopWatch w = new StopWatch();
            w.start();
            try {
                return queryAthena(key);
            } catch (Exception e) {
                // The exception is swallowed, so its stack trace is not logged; only its message
                // is.
                log.error("Querying Athena failed. Error: " + e.getMessage());
                // This marker is stored in the cache, so the failure is served until the entry
                // expires after a day.
                return QUERY_FAILED;
            } finally {
                w.stop();
                log.debug("Query Athena for " + key + " took " + Duration.ofNanos(w.getNanoTime()).getSeconds() + " seconds");
            }
        }
    };

    /**
     * Returns a float string, missing_data or query_failed; an unknown plan key gets missing_data
     * without touching the cache.
     */
    String getPlanCost(PlanKey planKey) {
        Plan plan = planManager.getPlanByKey(planKey);
        if (plan == null) {
            return MISSING_DATA;
        }
        try {
            return cache.get(findMasterPlanKey(plan));
        } catch (ExecutionException ex) {
            log.error("Error while retrieving data", ex);
            return MISSING_DATA;
        }
    }

    /**
     * A branch plan resolves to its master's key, so branch requests read and fill the master's
     * cache entry.
     */
    private PlanKey findMasterPlanKey(Plan plan) {
        if (plan.hasMaster()) {
            return plan.getMaster().getPlanKey();
        } else {
            return plan.getPlanKey();
        }
    }

    private String queryAthena(final PlanKey planKey) throws SQLException, IOException {
        try (Connection athenaConnection = athenaConnectionPool.getConnection();
             Statement statement = athenaConnection.createStatement()) {
            // replace swaps every literal occurrence of each placeholder. minusMonths handles the
            // year boundary, so in January the previous month is December of the prior year.
            String query = loadFile(SQL_FILE)
                    .replace(PLAN_KEY_TEMPLATE, planKey.getKey().toLowerCase())
                    .replace(CURRENT_MONTH_TEMPLATE, LocalDateTime.now().format(format))
                    .replace(PREVIOUS_MONTH_TEMPLATE, LocalDateTime.now().minusMonths(1).format(format));
            ResultSet queryResults = statement.executeQuery(query);
            if (queryResults.next()) {
                // Only row one, column one is read. A SQL NULL makes getFloat return 0, giving
                // "0.0". Float.toString switches to exponent form at 10^7 or more, so 12000000
                // becomes "1.2E7".
                return Float.toString(queryResults.getFloat(1));
            } else {
                return MISSING_DATA;
            }
        }
    }

    /**
     * The leading slash makes the name resolve from the classpath root, not from this class's
     * package. The whole resource is read as UTF-8 text.
     */
    static String loadFile(String name) throws IOException {
        try (InputStream is = PlanCostEstimate.class.getResourceAsStream("/" + name)) {
            StringWriter writer = new StringWriter();
            IOUtils.copy(is, writer, "UTF-8");
            return writer.toString();
        }
    }
}
