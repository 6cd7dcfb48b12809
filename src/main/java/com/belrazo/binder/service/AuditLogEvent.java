/*
 * Mutable data holder for one audit log entry, filled in by AuditLogManager.
 */
package com.belrazo.binder.service;

import java.util.Map;

public class AuditLogEvent {
    public int actionId;
    public String boardId;
    public Map<String, String> extraInfo;
    public long feedId;
}
