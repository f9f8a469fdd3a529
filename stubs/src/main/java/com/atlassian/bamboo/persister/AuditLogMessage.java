package com.atlassian.bamboo.persister;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.plan.PlanKey;

import java.util.Date;

/**
 * Stand-in for the CI server's audit log message.
 */
public class AuditLogMessage implements AuditLogEntry {
    private final String userName;
    private final Date date;
    private final String messageType;
    private final String fieldName;
    private final String oldValue;
    private final String newValue;

    /**
     * This stub keeps no getter for the user, date, message type, plan key or result key it is
     * given, while the server's audit message exposes them.
     */
    public AuditLogMessage(String userName, Date date, PlanKey planKey, ResultKey resultKey, String messageType,
                           String fieldName, String oldValue, String newValue) {
        this.userName = userName;
        this.date = date;
        this.messageType = messageType;
        this.fieldName = fieldName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getOldValue() {
        return oldValue;
    }

    @Override
    public String getNewValue() {
        return newValue;
    }
}
