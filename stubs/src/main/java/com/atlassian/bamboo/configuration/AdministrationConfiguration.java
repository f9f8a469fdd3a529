package com.atlassian.bamboo.configuration;

/**
 * Stand-in for the CI server's administration configuration: the instance name.
 */
public class AdministrationConfiguration {
    private final String instanceName;

    public AdministrationConfiguration(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceName() {
        return instanceName;
    }
}
