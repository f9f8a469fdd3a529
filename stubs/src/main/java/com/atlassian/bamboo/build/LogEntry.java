package com.atlassian.bamboo.build;

/**
 * Stand-in for the CI server's build log entry: one line of text.
 */
public class LogEntry {
    private final String log;

    public LogEntry(String log) {
        this.log = log;
    }

    public String getLog() {
        return log;
    }

    public String getUnstyledLog() {
        return log;
    }

    public LogEntry cloneAndMutate(String newLog) {
        return new LogEntry(newLog);
    }
}
