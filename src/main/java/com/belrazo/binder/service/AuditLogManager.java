/*
 * Manages one audit log subscription for the current user through a lazily created shared
 * instance. subscribe registers a push handler under a fresh UUID, then sends
 * SUBSCRIBE_USER_AUDIT_LOG with that same id. Each pushed item goes to handleAuditLog, which
 * builds an AuditLogEvent and passes it to the single listener set with setListener. unsubscribe
 * sends UNSUBSCRIBE_USER_AUDIT_LOG with the same id, unregisters the handler and clears the id. A
 * non-empty subscriptionId therefore means a subscription is active, and a cleared one lets
 * subscribe start over.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuditLogManager {
    private static final String TAG = "k";
    private static AuditLogManager instance;
    private AuditLogListener listener;
    private BinderSdkApi sdk = SdkHolder.getSdk();
    private String subscriptionId;

    public static AuditLogManager getInstance() {
        if (instance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                // The second null check inside the lock stops two callers that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new AuditLogManager();
                }
            }
        }
        return instance;
    }

    public void subscribe() {
        // A call made while the id is already set does nothing, so repeated subscribe calls send
        // only one request.
        if (StringUtils.isEmpty(this.subscriptionId)) {
            this.subscriptionId = UUID.randomUUID().toString();
            SdkRequest request = new SdkRequest("SUBSCRIBE_USER_AUDIT_LOG");
            request.setRequestId(this.subscriptionId);
            request.setObjectId(this.sdk.getUserId());
            // The handler is registered under the subscription id before the request is sent, so a
            // reply under that id already has somewhere to go.
            this.sdk.loadItem(this.subscriptionId, new BinderSdkApi.ItemUpdateCallback() {
                @Override
                public void onItem(SdkResponse response, String believeId) {
                    AuditLogManager.this.handleAuditLog(response);
                }

                // Only onItem produces events; updates to the item are ignored.
                @Override
                public void onItemUpdated(SdkResponse response, String believeId) {
                }
            });
            Log.i(TAG, "subscribe: req={}", request);
            this.sdk.send(request);
        }
    }

    public void setListener(AuditLogListener listener2) {
        this.listener = listener2;
    }

    public void unsubscribe() {
        if (!StringUtils.isEmpty(this.subscriptionId)) {
            Log.i(TAG, "cleanup");
            SdkRequest request = new SdkRequest("UNSUBSCRIBE_USER_AUDIT_LOG");
            request.setRequestId(this.subscriptionId);
            request.setObjectId(this.sdk.getUserId());
            // No callback is passed, so the server's answer to the unsubscribe is ignored.
            this.sdk.sendRequest(request, null);
            this.sdk.unregister(this.subscriptionId);
            this.subscriptionId = null;
        }
    }

    /**
     * Produces no event when the response is not SUCCESS or lacks an "audit_log" object. Extra
     * info entries with empty values are dropped; for example, extra_info {"a":"x","b":""} yields
     * the map {a=x}. A built event is discarded when no listener is set.
     */
    private void handleAuditLog(SdkResponse response) {
        AuditLogEvent event;
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper json = response.getData();
            // Checks the data for null and also replaces json with its nested "audit_log" object,
            // so all reads below use that inner object.
            if (!(json == null || (json = json.getObject("audit_log")) == null)) {
                Map<String, String> extraMap = new HashMap<>();
                int actionId = json.getInt("action_id");
                String boardId = json.getString("board_id");
                long feedId = json.getLong("feed_id");
                JsonWrapper extra = json.getObject("extra_info");
                if (extra != null) {
                    List<String> keys = extra.getKeys();
                    if (keys != null) {
                        for (String key : keys) {
                            String value = extra.getString(key);
                            if (!StringUtils.isEmpty(value)) {
                                extraMap.put(key, value);
                            }
                        }
                    }
                }
                AuditLogEvent event2 = new AuditLogEvent();
                event2.actionId = actionId;
                event2.boardId = boardId;
                event2.feedId = feedId;
                event2.extraInfo = extraMap;
                event = event2;
            } else {
                return;
            }
        } else {
            event = null;
        }
        if (event != null && this.listener != null) {
            this.listener.onLogEvent(event);
        }
    }
}
