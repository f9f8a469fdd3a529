/*
 * Holds fixed strings for the specs code: two agent image names, the two default branch names, one
 * server name and a list of server names. Utils compares the runtime branch and server with these
 * names.
 */
package com.atlassian.buildeng.specs;

public final class Constants {
    public static final String BUILDENG_BASE_AGENT = "docker.registry.example/buildeng/agent-baseagent";
    public static final String BUILDENG_SOX_BASE_AGENT = "docker.registry.example/sox/buildeng/agent-baseagent";

    public static final String MASTER_BRANCH_NAME = "master";
    public static final String MAIN_BRANCH_NAME= "main";

    /**
     * Utils compares this with the runtime server name to choose the sox agent image.
     */
    public static final String DEPLOYMENT_BAMBOO = "deployment-bamboo";

    public static final String[] BAMBOO_SERVERS = {
        "bitbucket",
        "confluence-cloud",
        "deployment",
        "ecosystem",
        "engservices",
        "identity",
        "it",
        "jira-cloud",
        "mobile",
        "sandbox",
        "server-gdn",
        "server-syd",
        "servicedesk-cloud",
        "sox",
        "staging",
        "tardigrade"
    };
}
