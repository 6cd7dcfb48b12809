/*
 * Receives each AuditLogEvent that AuditLogManager parses from its subscription.
 */
package com.belrazo.binder.service;

public interface AuditLogListener {
    void onLogEvent(AuditLogEvent auditLogEvent);
}
