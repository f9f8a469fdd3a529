package com.atlassian.bamboo.chains;

/**
 * Stand-in for the CI server's stage execution that a job runs in.
 */
public class StageExecution {
}
