package com.simba.athena.jdbc;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Athena JDBC driver. It takes jdbc:awsathena:// URLs, builds the credentials
 * provider named by AwsCredentialsProviderClass with the comma-split AwsCredentialsProviderArguments,
 * refuses the connection when that provider gives no credentials, and then hands the SQL to the H2
 * database whose URL the system property athena.h2.url names. It never contacts the host in the URL.
 */
public class Driver implements java.sql.Driver {
    public static final String H2_URL_PROPERTY = "athena.h2.url";
    private static final String URL_PREFIX = "jdbc:awsathena://";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        if (credentialsProvider(info).getCredentials() == null) {
            throw new SQLException("No AWS credentials from " + info.getProperty("AwsCredentialsProviderClass"));
        }
        String h2Url = System.getProperty(H2_URL_PROPERTY);
        if (h2Url == null) {
            throw new SQLException("System property " + H2_URL_PROPERTY + " is not set");
        }
        // The returned connection is H2's, so queries run against that database in H2's SQL
        // dialect rather than Athena's.
        return DriverManager.getConnection(h2Url);
    }

    private static AWSCredentialsProvider credentialsProvider(Properties info) throws SQLException {
        String className = info.getProperty("AwsCredentialsProviderClass");
        String arguments = info.getProperty("AwsCredentialsProviderArguments", "");
        Object[] args = arguments.isEmpty() ? new Object[0] : arguments.split(",");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        try {
            return (AWSCredentialsProvider) Class.forName(className).getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new SQLException("Could not create credentials provider " + className, e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        // The version is fixed at 1.0 here rather than the real driver's own release number.
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
