/*
 * Base64-encodes strings and decides whether the current agent may replace credentials. The answer
 * is true when KUBE_POD_NAME is set, on Windows with a marker file present, or on macOS running as
 * one of two named users.
 */
package com.atlassian.buildeng.build.identity;

import java.io.File;
import java.util.Base64;

import org.apache.commons.lang3.SystemUtils;

public class Utils {
    public static String base64EncodeToString(String toEncode) {
        // getBytes uses the platform default charset, so non-ASCII input can encode differently on
        // different agents.
        return Base64.getEncoder().encodeToString(toEncode.getBytes());
    }

    public static boolean isAgentAllowedToReplaceCredentials() {
        // Checks run in this order and stop at the first true one.
        return isPbc() || isWindowsAmiManagedByCI() || isMoBuildMacAgent();
    }

    public static boolean isPbc() {
        return System.getenv("KUBE_POD_NAME") != null;
    }

    public static boolean isWindowsAmiManagedByCI() {
        return SystemUtils.IS_OS_WINDOWS && expectedFilePresentInWindowsAmi();
    }

    private static boolean expectedFilePresentInWindowsAmi() {
        return new File("C:/ProgramData/replace-creds-allowed.txt").exists();
    }

    public static boolean isMoBuildMacAgent() {
        String user = System.getenv("USER");
        return SystemUtils.IS_OS_MAC && ("anka".equals(user) || "bambooagent".equals(user));

    }
}
