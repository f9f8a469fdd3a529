package com.atlassian.bamboo.exception;

/**
 * Stand-in for the CI server's validation failure of a web request.
 */
public class WebValidationException extends Exception {
    public WebValidationException(String message) {
        super(message);
    }
}
