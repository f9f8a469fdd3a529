/*
 * Builds a Tomcat JDBC pool for the Athena driver once, at construction, but only if the global
 * Bamboo variable holding the secret id exists. The driver is told to get credentials from
 * SocratesCredentialsProvider, passing role id, secret id and zone as one argument string.
 * getConnection hands out pooled connections, or throws SQLException when the variable was absent
 * and no pool was built. The variable is read only once, so changing it later needs a new
 * instance.
 */
package com.atlassian.buildeng;

import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AthenaConnectionPool {

    private static final Logger log = LoggerFactory.getLogger(AthenaConnectionPool.class);
    private static final String SOCRATES_URL = "jdbc:awsathena://athena-api.internal.example:443/";
    private static final String SOCRATES_SECRET_GLOBAL_VAR = "build.cost.socrates.zone.secret";
    private static final String ROLE_ID = "<VAULT_ROLE_ID>";
    private static final String ZONE = "zone-ceng-tableau";

    private static String S3_STAGING_DIR = "s3://example-athena-query-results/";
    private static String AWS_REGION = "us-east-1";

    private DataSource dataSource;
    private final VariableDefinitionManager variableDefinitionManager;

    public AthenaConnectionPool(VariableDefinitionManager variableDefinitionManager) {
        this.variableDefinitionManager = variableDefinitionManager;

        VariableDefinition secretIdCheck = variableDefinitionManager.getGlobalVariableByKey(SOCRATES_SECRET_GLOBAL_VAR);
        if (secretIdCheck != null) {
            String secretId = secretIdCheck.getValue();
            Properties dbProperties = new Properties();
            dbProperties.put("AwsCredentialsProviderClass", "com.atlassian.buildeng.SocratesCredentialsProvider");
            // Joined with commas in the same order as the SocratesCredentialsProvider constructor
            // parameters: role id, then secret id, then zone.
            String providerArgs = ROLE_ID + "," + secretId + "," + ZONE;
            dbProperties.put("AwsCredentialsProviderArguments", providerArgs);
            dbProperties.put("S3OutputLocation", S3_STAGING_DIR);
            dbProperties.put("AwsRegion", AWS_REGION);

            PoolProperties properties = new PoolProperties();
            properties.setUrl(SOCRATES_URL);
            properties.setDriverClassName("com.simba.athena.jdbc.Driver");
            // An hour is 3,600,000 ms; connections older than this are retired by the pool and
            // opened again, with fresh credentials from the provider.
            properties.setMaxAge(TimeUnit.MINUTES.toMillis(60L));
            properties.setDbProperties(dbProperties);

            // Create the connection pool.
            dataSource = new DataSource();
            dataSource.setDbProperties(dbProperties);
            dataSource.setPoolProperties(properties);
        } else {
            // The instance still gets built, with dataSource left null.
            log.error(String.format("error: no Socrates zone secret: %s found in global variables", SOCRATES_SECRET_GLOBAL_VAR));
        }
    }

    /**
     * Any caller gets SQLException when the constructor found no secret.
     */
    Connection getConnection() throws SQLException {
        if (dataSource == null) {
            throw new SQLException("Could not initialize AthenaConnectionPool. dataSource is null.");
        }
        return dataSource.getConnection();
    }
}
