/*
 * Holds shared string constants: credential property names, environment variable names for the JWT
 * issuer and token, one compliant server name and a service URL.
 */
package com.atlassian.buildeng.build.identity;

import java.util.Collections;
import java.util.List;

public class Constants {
    
    /* build user credentials env variables constants */
    public static final String ARTIFACTORY_USERNAME = "packages.user.username";
    public static final String ARTIFACTORY_PASSWORD = "packages.user.api.key.password";
    public static final String ENV_VAR_ISSUER = "JWT_ISSUER";
    public static final String ENV_VAR_JWT_TOKEN = "JWT_TOKEN";

    /**
     * singletonList is immutable, so adding a server here throws UnsupportedOperationException.
     */
    public static final List<String> COMPLIANT_SERVERS = Collections.singletonList("build/deployment-bamboo");

    public static final String ARTIFACTORY_TOKENATOR_URL = "https://artifactory-tokenator.example";
}
