package com.atlassian.bamboo.persister;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CI server's audit log: records every entry it is given.
 */
public class AuditLogService {
    private final List<AuditLogEntry> entries = new CopyOnWriteArrayList<>();

    public void log(AuditLogEntry entry) {
        entries.add(entry);
    }

    public List<AuditLogEntry> getEntries() {
        return entries;
    }
}
