package com.atlassian.bandana;

/**
 * Stand-in for the CI server's settings context: the scope a setting is stored in.
 */
public interface BandanaContext {
}
