package com.belrazo.sdk.chat.model;

import java.util.Map;

/**
 * An action of the signed-in user that the audit log records, as the app's audit listener gets it.
 */
public class AuditEvent {
    private final String orgId;
    private final String userId;
    private final String chatId;
    private final long feedId;
    private final int actionId;
    private final Map<String, String> extraInfo;

    public AuditEvent(String orgId, String userId, String chatId, long feedId, int actionId,
                      Map<String, String> extraInfo) {
        this.orgId = orgId;
        this.userId = userId;
        this.chatId = chatId;
        this.feedId = feedId;
        this.actionId = actionId;
        this.extraInfo = extraInfo;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChatId() {
        return chatId;
    }

    public long getFeedId() {
        return feedId;
    }

    public int getActionId() {
        return actionId;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
