package com.atlassian.bamboo.build.logger;

import com.atlassian.bamboo.build.LogEntry;

/**
 * Stand-in for the CI server's log mutator: rewrites each entry before it is stored.
 */
public interface LogMutator {
    LogEntry mutate(LogEntry logEntry);

    LogEntry mutateError(LogEntry logEntry);
}
