package com.atlassian.buildeng.build.identity.tokenator;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.buildeng.build.identity.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes and removes the package manager's credential file (.npmrc under user.home). It carries
 * the base64 of username:password, a form that the build log mask hides.
 */
public class ConfigurationFileReplacer {

    public static File credentialFile() {
        return new File(System.getProperty("user.home"), ".npmrc");
    }

    static void writeCredentialFile(TokenatorResponseModel model, BuildLogger buildLogger) {
        File file = credentialFile();
        String auth = Utils.base64EncodeToString(model.getUsername() + ":" + model.getPassword());
        try {
            Files.write(file.toPath(), ("_auth=" + auth + "\nalways-auth=true\n").getBytes(StandardCharsets.UTF_8));
            buildLogger.addBuildLogEntry("Wrote package credentials to " + file);
        } catch (IOException e) {
            buildLogger.addErrorLogEntry("Could not write package credentials to " + file, e);
        }
    }

    /**
     * Only agents that may replace credentials get the file, so only they have it removed.
     */
    public static void cleanCredentialFiles(BuildLogger buildLogger) {
        File file = credentialFile();
        if (Utils.isAgentAllowedToReplaceCredentials() && file.exists()) {
            if (file.delete()) {
                buildLogger.addBuildLogEntry("Removed package credentials file " + file);
            } else {
                buildLogger.addErrorLogEntry("Could not remove package credentials file " + file, null);
            }
        }
    }
}
