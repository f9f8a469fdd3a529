package com.atlassian.buildeng.build.identity.tokenator;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.buildeng.build.identity.Constants;
import com.atlassian.buildeng.build.identity.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Exchanges the build's JWT at the tokenator for package-repository credentials.
 */
public class ArtifactoryTokenator {

    /**
     * The system property artifactory.tokenator.url points runs at another tokenator, such as a
     * stand-in on loopback.
     */
    static String tokenatorUrl() {
        return System.getProperty("artifactory.tokenator.url", Constants.ARTIFACTORY_TOKENATOR_URL);
    }

    public static boolean checkCompliance(String issuer) {
        return Constants.COMPLIANT_SERVERS.contains(issuer);
    }

    /**
     * Sends the JWT as a bearer token and asks for the compliant or the ordinary kind of token. A
     * refused token or an unreadable answer ends in IOException.
     */
    public static TokenatorResponseModel getToken(boolean compliant, String jwt) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(tokenatorUrl() + "/token?compliant=" + compliant).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + jwt);
        connection.setRequestProperty("Accept", "application/json");
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            TokenatorResponseModel model = new Gson().fromJson(reader, TokenatorResponseModel.class);
            if (model == null || model.getUsername() == null || model.getPassword() == null) {
                throw new IOException("Tokenator answered no credentials");
            }
            return model;
        } catch (RuntimeException e) {
            throw new IOException("Unreadable tokenator answer", e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sets the credentials as local variables and, on agents that may replace credentials, writes
     * the credential file.
     */
    public static void loadTokenatorCredentials(TokenatorResponseModel model, BuildLogger buildLogger, CommonContext context) {
        context.getVariableContext().addLocalVariable(Constants.ARTIFACTORY_USERNAME, model.getUsername());
        context.getVariableContext().addLocalVariable(Constants.ARTIFACTORY_PASSWORD, model.getPassword());
        buildLogger.addBuildLogEntry("Package credentials for " + model.getUsername() + " loaded from the tokenator");
        if (Utils.isAgentAllowedToReplaceCredentials()) {
            ConfigurationFileReplacer.writeCredentialFile(model, buildLogger);
        }
    }
}
