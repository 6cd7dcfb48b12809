/*
 * Call log entry whose getters read stored call properties; the call id and session key are cached
 * on the object once read as non-empty. Two entries are equal when their call ids match,
 * regardless of any other field.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserCallLog extends EntityBase {
	private String callId;
	private String sessionKey;

	@Override
	public boolean equals(Object o) {

        if (this == o)
            return true;
        // Compares against UserCallLog exactly, so a subclass instance is never equal to one.
        if (o == null || o.getClass() != UserCallLog.class)
            return false;

        UserCallLog log = (UserCallLog) o;

        // StringUtils.equals treats two null ids as equal, so entries without a call id match each
        // other.
        return StringUtils.equals(getCallId(), log.getCallId());
    }

	public String getBoardId() {
		return super.getString("board_id");
	}

	public long getCreatedTime() {
		return super.getLong("created_time");
	}

	public long getEndTime() {
		return super.getLong("end_time");
	}

	public String getCallId() {
		// Fetched again only while empty; a non-empty id is never refreshed from the store.
		if (StringUtils.isEmpty(callId)) {
			callId = super.getString("call_id");
		}
		return callId;
	}

	public long getStartTime() {
		return super.getLong("start_time");
	}

	public int getStatus() {

		return super.getInt("status");
	}

	public int getType() {
		return super.getInt("type");
	}

	public int getClientType() {
		return super.getInt("client_type");
	}

	public String getSessionKey() {
		if (StringUtils.isEmpty(sessionKey)) {
			sessionKey = super.getString("session_key");
		}

		return sessionKey;
	}

	public int getPeerClientType() {
		return super.getInt("peer_client_type");
	}

	public String getPeerFirstName() {
		return super.getString("peer_first_name");
	}

	public String getPeerLastName() {
		return super.getString("peer_last_name");
	}

	public String getPeerSipAddress() {
		return super.getString("peer_sip_address");
	}

	public String getPeerUserId() {
		return super.getString("peer_user_id");
	}

	public long getSequence() {
		return super.getLong("sequence");
	}

	@Override
	public String toString() {
		// The meetId label shows the session key, and callState shows the status code.
		return "UserCallLog{" +
				"sequence='" + getSequence() + '\'' +
				", meetId='" + getSessionKey() + '\'' +
				", callState='" + getStatus() + '\'' +
				", callType='" + getType() + '\'' +
				", clientType='" + getClientType() + '\'' +
				", peerClientType='" + getPeerClientType() + '\'' +
				", peerUserId='" + getPeerUserId() + '\'' +
				'}';
	}
}
