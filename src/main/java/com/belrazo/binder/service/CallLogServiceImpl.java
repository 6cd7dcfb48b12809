/*
 * Keeps the current user's call logs in sync with the SDK client and creates or updates single
 * entries. setUserAndListener must come first, because the request builders read the user's object
 * id and subscription deltas are reported to the listener. Responses become UserCallLog objects
 * through one id-keyed cache, so a given id maps to the same instance across list responses and
 * ADD, UPDATE and DELETE deltas. One subscription is tracked at a time by its request id and
 * released by cancelPendingRequest or cleanup.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Call Log Service Implementation
 */
public class CallLogServiceImpl implements CallLogService {
    private static final String TAG = "p1";

    /**
     * Set only by setUserAndListener. listCallLogs and createCallLog read its object id without
     * checking for null, so it must be set before they are called.
     */
    private User2 currentUser;
    /**
     * Receives subscription deltas; cleanup clears it, and deltas are not reported while it is
     * null.
     */
    private CallLogListener listener;

    private final BinderSdkApi client;
    /**
     * Maps a call log id to the object handed out for it, so repeated responses return the same
     * instances. Entries are added by list and ADD handling and removed only by DELETE or cleanup.
     */
    private final Map<String, UserCallLog> callLogCache = new HashMap<>();
    /**
     * Id of the live subscription, or null when none is registered.
     */
    private String requestId;

    public CallLogServiceImpl() {
        client = SdkHolder.getSdk();
    }

    /**
     * Unregisters the current subscription handler and forgets its id, so later responses to it
     * are no longer routed here. Does nothing when no subscription is held.
     */
    private void cancelPendingRequest() {
        if (!StringUtils.isEmpty(requestId)) {
            client.unregister(requestId);
            requestId = null;
        }
    }

    @Override
    public void subscribeCallLogs(final Callback<List<UserCallLog>> callback) {
        // Without a user this returns without ever calling the callback.
        if (!isUserValid()) {
            return;
        }

        // Drops any earlier subscription so that two handlers never both feed the listener and the
        // cache.
        cancelPendingRequest();

        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        // The fresh id is stored in the field for later cancellation and also set on the request
        // below, which ties the registered handler to this request.
        requestId = UUID.randomUUID().toString();

        // updates go to the listener, the first response to the callback
        client.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                // Responses delivered through onItem are read as per-row ADD, UPDATE or DELETE
                // operations and reported to the listener.
                handleCallLogsUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String requestId) {
                // Responses delivered through onItemUpdated are read as a full list and passed to
                // this call's callback.
                handleCallLogsResponse(response, callback);
            }
        });

        request.setRequestId(requestId);
        request.setObjectId(currentUser.getObjectId());
        // The subscribe flag is what separates this request from the one-shot list request in
        // listCallLogs, which otherwise sends the same property.
        request.setSubscribe(true);
        request.putData("property", "call_logs");

        Log.i(TAG, "subscribeCallLogs: req={}", request);
        client.send(request);
    }

    @Override
    public void cleanup() {
        // Leaves currentUser set; a listener must be supplied again through setUserAndListener
        // before deltas are reported.
        cancelPendingRequest();
        callLogCache.clear();
        listener = null;
    }

    @Override
    public void setUserAndListener(User2 user, CallLogListener listener) {
        this.currentUser = user;
        this.listener = listener;
    }

    @Override
    public void listCallLogs(final Callback<List<UserCallLog>> callback) {
        // One-shot version of subscribeCallLogs: no handler is registered and no subscription id
        // is stored, so the result reaches only the callback.
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");

        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentUser.getObjectId());
        request.putData("property", "call_logs");

        Log.i(TAG, "subscribeCallLogs: req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                handleCallLogsResponse(response, callback);
            }
        });
    }

    private boolean isUserValid() {
        if (null == currentUser) {
            Log.w(TAG, "checkUserValid: current user object is null!");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void createCallLog(final CallLogRequest param, final Callback<UserCallLog> callback) {
        // A null param returns without calling the callback, and so does a null response below.
        if (null == param) {
            Log.w(TAG, "createCallLog: <param> cannot be null!");
            return;
        }

        SdkRequest request = new SdkRequest("USER_CREATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentUser.getObjectId());
        request.putData("call_type", param.callType);
        request.putData("call_status", param.callStatus);
        // Numeric fields are always sent; the string fields that follow are added only when
        // non-empty.
        request.putData("call_client_type", param.clientType);

        if (!StringUtils.isEmpty(param.boardId)) {
            request.putData("board_id", param.boardId);
        }

        if (!StringUtils.isEmpty(param.sessionKey)) {
            request.putData("session_key", param.sessionKey);
        }

        if (!StringUtils.isEmpty(param.peerUserId)) {
            request.putData("peer_user_id", param.peerUserId);
        }

        request.putData("peer_client_type", param.peerClientType);
        if (!StringUtils.isEmpty(param.peerSipAddress)) {
            request.putData("peer_sip_address", param.peerSipAddress);
        }

        Log.i(TAG, "createCallLog: req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (null == response) {
                    Log.w(TAG, "onResponse: no response content!");
                    return;
                }

                // success
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // The created log is built from the returned call_log_id and is not put in
                    // callLogCache. If the response has no data, the callback receives null.
                    UserCallLog log = null;

                    JsonWrapper data = response.getData();
                    if (null != data) {
                        String id = data.getString("call_log_id");

                        log = new UserCallLog();
                        log.setObjectId(currentUser.getObjectId());
                        log.setEntityId(id);
                    }

                    if (null != callback) {
                        callback.onCompleted(log);
                    }

                    // failed
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateCallLogStatus(UserCallLog log, int status, final Callback<Void> callback) {
        if (null == log) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!isUserValid()) {
            return;
        }

        SdkRequest request = new SdkRequest("USER_UPDATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        // The update targets the entry by the log's id together with the current user's object id.
        request.setItemId(log.getId());
        request.setObjectId(currentUser.getObjectId());
        request.putData("call_status", status);

        request.putData("call_client_type", 10);

        Log.i(TAG, "updateCallLog: req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                Log.i(TAG, "updateCallLog: response={}", response);

                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends the same request as updateCallLogStatus, plus board_id and session_key when they are
     * non-empty.
     */
    @Override
    public void updateCallLogDetails(UserCallLog log, int callStatus, String sessionKey, String boardId, final Callback<Void> callback) {
        if (null == log) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!isUserValid()) {
            return;
        }

        SdkRequest request = new SdkRequest("USER_UPDATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(log.getId());
        request.setObjectId(currentUser.getObjectId());
        request.putData("call_status", callStatus);

        if (!StringUtils.isEmpty(boardId)) {
            request.putData("board_id", boardId);
        }

        if (!StringUtils.isEmpty(sessionKey)) {
            request.putData("session_key", sessionKey);
        }

        request.putData("call_client_type", 10);

        Log.i(TAG, "updateCallLog: req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Turns a full list response into cached UserCallLog objects in server order. For example,
     * rows [a, b] with a already cached yield [cached a, new b], and b stays cached from then on;
     * a repeated id adds the same object twice. If data or call_logs is missing, the callback gets
     * null rather than an empty list.
     */
    private void handleCallLogsResponse(SdkResponse response, Callback<List<UserCallLog>> callback) {
        if (null == response) {
            Log.w(TAG, "handleCallLogsResponse: no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<UserCallLog> logs = null;

            JsonWrapper data = response.getData();
            if (null != data) {
                List<JsonWrapper> dataRows = data.getObjectList("call_logs");
                if (null != dataRows) {
                    logs = new ArrayList<>();
                    // The lock covers only this loop; handleCallLogsUpdate changes the cache
                    // without it.
                    synchronized (callLogCache) {
                        for (JsonWrapper dataRow : dataRows) {
                            String id = dataRow.getString("id");

                            UserCallLog log = callLogCache.get(id);
                            if (null == log) {
                                log = new UserCallLog();
                                log.setEntityId(id);
                                // New entries here take their object id from the profile settings,
                                // while handleCallLogsUpdate and createCallLog use currentUser.
                                log.setObjectId(MyProfileInteractorImpl.getInstance().getSettings().getObjectId());
                                callLogCache.put(id, log);
                            }

                            logs.add(log);
                        }
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(logs);
            }
        } else {
            if (null != callback) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies delta rows from the subscription to the cache and reports them to the listener;
     * responses that are not a success are ignored.
     */
    private void handleCallLogsUpdate(SdkResponse response) {
        if (null == response) {
            Log.w(TAG, "handleCallLogsUpdate(), no response content!");
            return;
        }

        // Checked before any row is read, since ADD entries copy currentUser's object id.
        if (!isUserValid()) {
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<UserCallLog> added = null;
            List<UserCallLog> updated = null;
            List<UserCallLog> deleted = null;

            JsonWrapper data = response.getData();
            if (null != data) {
                List<JsonWrapper> dataRows = data.getObjectList("call_logs");
                if (null != dataRows) {
                    for (JsonWrapper dataRow : dataRows) {
                        String id = dataRow.getString("id");
                        String operation = dataRow.getString("operation");

                        // Rows with any other operation value are skipped.
                        if ("ADD".equals(operation)) {
                            UserCallLog log = callLogCache.get(id);
                            if (null == log) {
                                log = new UserCallLog();
                                log.setEntityId(id);
                                log.setObjectId(currentUser.getObjectId());
                                callLogCache.put(id, log);
                            }

                            if (null == added) {
                                added = new ArrayList<>();
                            }

                            added.add(log);
                        }
                        else if ("UPDATE".equals(operation)) {
                            // UPDATE only reports ids already cached; an unknown id is dropped,
                            // and the cached object itself is not changed here.
                            UserCallLog log = callLogCache.get(id);
                            if (null != log) {
                                if (null == updated) {
                                    updated = new ArrayList<>();
                                }

                                updated.add(log);
                            }
                        }
                        else if ("DELETE".equals(operation)) {
                            // DELETE reports an entry only if it was cached, so a repeated delete
                            // for the same id is reported once.
                            UserCallLog log = callLogCache.remove(id);
                            if (null != log) {
                                if (null == deleted) {
                                    deleted = new ArrayList<>();
                                }

                                deleted.add(log);
                            }
                        }
                    }
                }
            }

            // Listener calls run in a fixed order (created, updated, deleted), each only with a
            // non-empty list. For example, rows ADD x, UPDATE y (not cached), DELETE x give
            // onUserCallLogsCreated([x]) then onUserCallLogsDeleted([x]), and x is no longer
            // cached.
            if (null != listener) {
                if (null != added && !added.isEmpty()) {
                    listener.onUserCallLogsCreated(added);
                }

                if (null != updated && !updated.isEmpty()) {
                    listener.onUserCallLogsUpdated(updated);
                }

                if (null != deleted && !deleted.isEmpty()) {
                    listener.onUserCallLogsDeleted(deleted);
                }
            }
        }
    }

}
