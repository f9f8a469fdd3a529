package com.atlassian.bamboo.utils.error;

/**
 * Stand-in for the CI server's validation error collection, empty.
 */
public class SimpleErrorCollection implements ErrorCollection {
}
