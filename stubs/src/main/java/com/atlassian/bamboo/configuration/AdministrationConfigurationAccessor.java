package com.atlassian.bamboo.configuration;

/**
 * Stand-in for the CI server's administration configuration accessor.
 */
public class AdministrationConfigurationAccessor {
    private final AdministrationConfiguration administrationConfiguration;

    public AdministrationConfigurationAccessor(AdministrationConfiguration administrationConfiguration) {
        this.administrationConfiguration = administrationConfiguration;
    }

    public AdministrationConfiguration getAdministrationConfiguration() {
        return administrationConfiguration;
    }
}
