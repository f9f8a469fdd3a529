package com.atlassian.bamboo.util;

/**
 * Stand-in for the CI server's password masking: every occurrence of the secret is replaced.
 */
public final class PasswordMaskingUtils {
    public static final String MASK = "********";

    private PasswordMaskingUtils() {
    }

    public static String mask(String text, String secret) {
        if (text == null || secret == null || secret.isEmpty()) {
            return text;
        }
        return text.replace(secret, MASK);
    }
}
