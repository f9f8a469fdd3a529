package com.atlassian.bamboo.persister;

/**
 * Stand-in for the CI server's audit log entry: which field changed, from what to what.
 */
public interface AuditLogEntry {
    String getFieldName();

    String getOldValue();

    String getNewValue();
}
