package com.atlassian.bamboo.build.logger;

import com.atlassian.bamboo.build.LogEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CI server's build logger: every entry runs through the mutator stack, in order, before it is stored.
 */
public class BuildLogger {
    private final List<LogMutator> mutatorStack = new CopyOnWriteArrayList<>();
    private final List<LogEntry> buildLog = new CopyOnWriteArrayList<>();

    public List<LogMutator> getMutatorStack() {
        return mutatorStack;
    }

    public void addBuildLogEntry(String log) {
        LogEntry entry = new LogEntry(log);
        for (LogMutator mutator : mutatorStack) {
            entry = mutator.mutate(entry);
        }
        buildLog.add(entry);
    }

    public void addErrorLogEntry(String log, Throwable error) {
        LogEntry entry = new LogEntry("ERROR " + log + (error != null ? ": " + error : ""));
        for (LogMutator mutator : mutatorStack) {
            entry = mutator.mutateError(entry);
        }
        buildLog.add(entry);
    }

    public List<LogEntry> getBuildLog() {
        return buildLog;
    }
}
