package com.atlassian.bamboo.ww2.actions.build.admin.create;

/**
 * Stand-in for the CI server's build configuration that pre-build actions validate.
 */
public class BuildConfiguration {
}
