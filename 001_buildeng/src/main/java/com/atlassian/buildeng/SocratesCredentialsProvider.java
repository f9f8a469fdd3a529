/*
 * Supplies AWS session credentials to the Athena driver through a two-step Vault exchange. An
 * AppRole login with role id and secret id yields a client token, and that token then reads STS
 * credentials from a zone-specific path. refresh runs once in the constructor and again whenever
 * it is called, while getCredentials only returns the last stored value. Any IOException or
 * RuntimeException is logged and swallowed, so creds keeps its previous value, which is null if
 * the first refresh failed.
 */
package com.atlassian.buildeng;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.google.gson.GsonBuilder;
import com.simba.athena.amazonaws.auth.BasicSessionCredentials;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocratesCredentialsProvider implements AWSCredentialsProvider {
    private static final Logger log = LoggerFactory.getLogger(SocratesCredentialsProvider.class);

    // The system property vault.addr points runs at another Vault, such as a stand-in on loopback.
    private static String VAULT_ADDR = System.getProperty("vault.addr", "https://vault.data.internal.example");
    /**
     * Null until one refresh succeeds, then replaced as a whole on each later success.
     */
    private BasicSessionCredentials creds;
    private final String roleId;
    private final String secretId;
    private final String zone;

    public SocratesCredentialsProvider(String roleId, String secretId, String zone) {
        this.roleId = roleId;
        this.secretId = secretId;
        this.zone = zone;

        refresh();
    }

    @Override
    public AWSCredentials getCredentials() {
        return creds;
    }

    @Override
    public void refresh() {
        try {
            // Log in to Vault with the AppRole credentials to get a client token
            URL url = new URL(VAULT_ADDR + "/v1/auth/approle/login");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Needed before getOutputStream so the POST can carry a JSON body.
            connection.setDoOutput(true);
            final Map<String, String> json = new HashMap<>();
            json.put("role_id", roleId);
            json.put("secret_id", secretId);

            String jsonRequest = new GsonBuilder().create().toJson(json);

            // If writing fails, the connection is closed before the exception is rethrown to the
            // outer catch.
            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.writeBytes(jsonRequest);
            } catch (IOException ex) {
                connection.disconnect();
                throw ex;
            }

            String response;
            try {
                // getInputStream throws IOException on an HTTP error status, so a rejected login
                // ends in the outer catch; the finally closes the connection either way.
                response = IOUtils.toString(connection.getInputStream(), "UTF-8");
            } finally {
                connection.disconnect();
            }

            JSONObject jsonResponse = new JSONObject(response);
            // A missing key makes org.json throw JSONException, a RuntimeException, which the
            // outer catch also logs.
            String token = jsonResponse
                    .getJSONObject("auth")
                    .getString("client_token");

            // Query for AWS STS credentials using the Vault client token
            url = new URL(VAULT_ADDR + "/v1/aws/sts/atl-ai-" + this.zone);
            // With the zone AthenaConnectionPool passes, the path ends in
            // atl-ai-zone-ceng-tableau.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-Vault-Token", token);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");

            try {
                response = IOUtils.toString(connection.getInputStream(), "UTF-8");
            } finally {
                connection.disconnect();
            }

            jsonResponse = new JSONObject(response);
            JSONObject reply = jsonResponse.getJSONObject("data");

            String awsAccessKeyId = reply.getString("access_key");
            String awsSecretAccessKey = reply.getString("secret_key");
            String awsSessionToken = reply.getString("security_token");

            // Assigned only after all three values have parsed, so a failure part way leaves the
            // old credentials in place.
            creds = new BasicSessionCredentials(awsAccessKeyId, awsSecretAccessKey, awsSessionToken);

        } catch (IOException|RuntimeException ex) {
            // The log line holds the exception class and message, not the response body.
            log.error(String.format("Error when querying Vault server: %s. Response %s", VAULT_ADDR, ex.getClass().getName() + " " + ex.getMessage()));
        }
    }
}
