/*
 * Manages a user's meets over the binder SDK by subscribing to or fetching the meet list and by
 * sending schedule, update, accept, decline, delete and invite requests. Every meet it has seen is
 * kept in meetsById, keyed by meet ID, and every UserBinder it builds gets the current user ID as
 * object ID. Each request carries a fresh random UUID as its request ID. Its SDK reply is turned
 * into a Callback onCompleted or onError call, and a null callback is skipped. Subscriptions made
 * by subscribeMeets, which loadInvitees also uses, stay registered and pass list changes to the
 * single InviteListener until cleanup unregisters them.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeetManager implements InviteService {
    private static final String TAG = "y1";

    /**
     * Meets seen so far, keyed by meet ID. fetchInvitees, handleRetrieveResponse and ADD updates
     * fill it, only DELETE updates shrink it, and cleanup never clears it.
     */
    private Map<String, UserBinder> meetsById = new HashMap<>();
    private BinderSdkApi client;

    /**
     * The single listener for subscription changes. While it is null, handleMeetsUpdate still
     * updates meetsById but reports nothing.
     */
    private InviteListener listener;
    /**
     * Every subscription ID is added here and only cleared by unsubscribeAll, so each
     * subscribeMeets call adds one registration until cleanup.
     */
    private List<String> requestIds = new ArrayList<>();

    /**
     * The SDK instance is taken once here and used for every request, registration and
     * unregistration this manager makes.
     */
    public MeetManager() {
        client = SdkHolder.getSdk();
    }

    /**
     * Registers for updates and asks for the current meet list, using one random ID for both; the
     * ID is recorded so cleanup can unregister it. Only startTime > endTime is rejected: 100 and
     * 50 throw, while 0 and 500 pass and send no time window.
     */
    public void subscribeMeets(long startTime, long endTime, final Callback<Collection<UserBinder>> callback) {
        if (startTime > endTime) {
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");
        }

        String subscriptionId = UUID.randomUUID().toString();
        requestIds.add(subscriptionId);
        // register for meet list update notification
        client.loadItem(subscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                // The first-item path goes to handleMeetsUpdate, which reads per-entry operations
                // and notifies the listener rather than the callback.
                handleMeetsUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String uniqueId) {
                // The updated-item path goes to handleRetrieveResponse, which merges the list into
                // meetsById and completes the caller's callback.
                handleRetrieveResponse(response, callback);
            }
        });

        // retrieve meet list
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(subscriptionId);
        // Marks the request as a subscription, matching the loadItem registration made under the
        // same ID just above.
        request.setSubscribe(true);
        request.setObjectId(client.getUserId());
        request.putData("property", "meets");

        // The window goes in as options, not data as in fetchInvitees, and only when both ends are
        // positive.
        if (startTime > 0 && endTime > 0) {
            request.putOption("from_timestamp", startTime);
            request.putOption("to_timestamp", endTime);
        }

        Log.d(TAG, "subscribeMeets(), request={}", request);
        client.send(request);
    }

    /**
     * Makes a one-shot load with no subscription and no startTime <= endTime check. On success the
     * callback gets only this reply's meets. Each one is also stored in meetsById as a fresh
     * object, replacing any cached instance.
     */
    @Override
    public void fetchInvitees(long startTime, long endTime, final Callback<Collection<UserBinder>> callback) {
        String uniqueId = UUID.randomUUID().toString();

        SdkRequest request = new SdkRequest("USER_LOAD_DURATION_MEETINGS");
        request.setRequestId(uniqueId);
        request.setObjectId(client.getUserId());

        if (startTime > 0 && endTime > 0) {
            request.putData("from_timestamp", startTime);
            request.putData("to_timestamp", endTime);
        }

        Log.d(TAG, "retrieveMeetList(), request={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    List<UserBinder> meets = new ArrayList<>();
                    List<JsonWrapper> jsonMeets = response.getData().getObjectList("meets");
                    // A reply without a meets array completes with an empty list, not an error.
                    if (jsonMeets != null) {
                        for (JsonWrapper wrapper : jsonMeets) {
                            String meetId = wrapper.getString("id");
                            UserBinder meet = new UserBinder();
                            meet.setEntityId(meetId);
                            meet.setObjectId(client.getUserId());

                            meets.add(meet);
                            meetsById.put(meetId, meet);
                        }
                    }

                    if (callback != null) callback.onCompleted(meets);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Works like subscribeMeets with 0 and 0, so the whole meet list is requested with no time
     * window.
     */
    @Override
    public void loadInvitees(Callback<Collection<UserBinder>> meetCallback) {
        subscribeMeets(0, 0, meetCallback);
    }

    /**
     * Goes through updateInvite with a null new board ID. It therefore sends UPDATE_MEET for the
     * given meet with an empty original_board_id, and on success completes with that same meet
     * object.
     */
    @Override
    public void createInvite(UserBinder meet, String topic, long startTime, long endTime, String timezone, String agenda, boolean autoRecord, String rrule, String exdate, final Callback<UserBinder> callback) {
        updateInvite(meet, null, topic, startTime, endTime, timezone, agenda, autoRecord, rrule, exdate, callback);
    }

    /**
     * Sends SCHEDULE_MEET. If topic is empty or either time is 0, sendScheduleMeetRequest throws
     * IllegalArgumentException before anything is sent. On success the callback gets a new
     * UserBinder built from the returned id.
     */
    @Override
    public void inviteByEmail(String topic, long startTime, long endTime, String timezone, String originalBoardId, String agenda, boolean autoRecord, String rrule, final Callback<UserBinder> callback) {
        sendScheduleMeetRequest(topic, startTime, endTime, timezone, originalBoardId, agenda, autoRecord, rrule, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                handleScheduleResponse(response, callback);
            }
        });
    }

    /**
     * On success the callback gets the meet passed in, unchanged. Nothing is read from the
     * response, and meetsById is not touched.
     */
    @Override
    public void updateInvite(UserBinder meet, String newBoardId, String topic, long startTime, long endTime, String timezone, String agenda, boolean autoRecord, String recurTimes, String exdate, final Callback<UserBinder> callback) {
        sendUpdateMeetRequest(meet, newBoardId, topic, startTime, endTime, timezone, agenda, autoRecord, recurTimes, exdate, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                Log.d(TAG, "updateMeet(), response={}", response);

                if (response
                    .getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(meet);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends DECLINE_BOARD for the meet's board through sendRequest3. On success the callback
     * completes with null, not the meet.
     */
    @Override
    public void cancelInvite(UserBinder meet, final Callback<UserBinder> callback) {
        Log.d(TAG, "declineMeet()");
        sendRequest3(meet, "DECLINE_BOARD", new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                Log.d(TAG, "declineBinder(), response={}", response);

                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    /**
     * Sends ACCEPT_BOARD for the meet's board. As in cancelInvite, success completes with null and
     * meetsById is left as it is.
     */
    @Override
    public void acceptInvite(final UserBinder meet, final Callback<UserBinder> callback) {
        Log.d(TAG, "acceptMeet()");
        sendRequest3(meet, "ACCEPT_BOARD", new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                Log.d(TAG, "acceptBinder(), response={}", response);

                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends DELETE_USERBOARD addressed by the meet's object ID, with its getId() as userboard_id.
     * The meet stays in meetsById, since entries leave it only through a DELETE update.
     */
    @Override
    public void declineInvite(UserBinder meet, final Callback<UserBinder> callback) {
        String uniqueId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("DELETE_USERBOARD");
        request.setRequestId(uniqueId);
        request.setObjectId(meet.getObjectId());
        request.putData("userboard_id", meet.getId());

        Log.d(TAG, "deleteMeet(), request={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(meet);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends MEET_INVITE to the meet's board, putting all five invitee lists under their own keys.
     * The request is silent when client.isEnabled holds for that board, the same check
     * sendUpdateMeetRequest makes. Success completes with null.
     */
    @Override
    public void sendInvites(UserBinder meet, String feedback, InviteesVO inviteesVO, final Callback<Void> callback) {
        String uniqueId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("MEET_INVITE");
        request.setRequestId(uniqueId);
        request.setObjectId(meet.getBoardId());
        if (client.isEnabled(meet.getBoardId())) {
            request.setSilent(true);
        }

        List<String> emails = inviteesVO.getEmails();
        List<String> userIds = inviteesVO.getUserIds();
        List<String> teamIds = inviteesVO.getTeamIds();
        List<String> phoneNumbers = inviteesVO.getPhoneNumbers();
        List<String> uniqueIds = inviteesVO.getUniqueIds();

        request.putData("emails", emails);
        request.putData("user_ids", userIds);
        request.putData("team_ids", teamIds);
        request.putData("phone_nums", phoneNumbers);
        request.putData("unique_ids", uniqueIds);

        Log.d(TAG, "inviteToMeet(), request={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String uniqueId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Replaces the one listener. A second call drops the first, and null stops notifications.
     */
    @Override
    public void addListener(InviteListener listener) {
        this.listener = listener;
    }

    /**
     * Only unregisters subscriptions; meetsById and the listener are kept, and requestIds is left
     * empty for later subscribeMeets calls.
     */
    @Override
    public void cleanup() {
        unsubscribeAll();
    }

    /**
     * Merges the reply into meetsById, overwriting cached meets with new objects of the same ID,
     * then completes with meetsById.values(), a live view of the whole map. Example: an earlier
     * fetch stored a and b and this reply lists b and c, so the callback sees a, b and c.
     */
    private void handleRetrieveResponse(SdkResponse response, final Callback<Collection<UserBinder>> callback) {
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<JsonWrapper> jsonMeets = response.getData().getObjectList("meets");
            if (jsonMeets != null) {
                for (JsonWrapper wrapper : jsonMeets) {
                    String meetId = wrapper.getString("id");
                    UserBinder meet = new UserBinder();
                    meet.setEntityId(meetId);
                    meet.setObjectId(client.getUserId());

                    meetsById.put(meetId, meet);
                }
            }

            if (callback != null) callback.onCompleted(meetsById.values());
        } else {
            // Unlike the other error paths, this passes code 0 and the response's toString()
            // instead of its error code and description.
            if (callback != null) callback.onError(0, response.toString());
        }
    }

    /**
     * Applies each pushed entry by its operation field. Other operations, a missing meets array or
     * a non-success status change nothing. The lists are made lazily, and each reaches the
     * listener only if it is non-empty, in the order added, updated, deleted. Example: [a ADD, b
     * DELETE] with b cached adds a, removes b, then calls onInviteesLoaded([a]) and
     * onInviteesUpdated2([b]).
     */
    private void handleMeetsUpdate(SdkResponse response) {
        Log.d(TAG, "handleMeetsUpdate response = {}", response);
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<JsonWrapper> jsonMeets = response.getData().getObjectList("meets");
            if (jsonMeets != null) {
                List<UserBinder> added = null;
                List<UserBinder> updated = null;
                List<UserBinder> deleted = null;

                for (JsonWrapper meetJson : jsonMeets) {
                    String meetId = meetJson.getString("id");
                    String operationType = meetJson.getString("operation");

                    if ("ADD".equals(operationType)) {
                        UserBinder meet = meetsById.get(meetId);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setEntityId(meetId);
                            meet.setObjectId(client.getUserId());

                            meetsById.put(meetId, meet);
                        }
                        if (added == null) added = new ArrayList<>();
                        added.add(meet);
                    } else if ("UPDATE".equals(operationType)) {
                        UserBinder meet = meetsById.get(meetId);
                        // An UPDATE for an unknown ID builds a temporary meet that is reported but
                        // not stored in meetsById.
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setEntityId(meetId);
                            meet.setObjectId(client.getUserId());
                        }
                        if (updated == null) updated = new ArrayList<>();
                        // clearCache runs on the reported object, whether cached or temporary,
                        // before the listener sees it.
                        meet.clearCache();
                        updated.add(meet);
                    } else if ("DELETE".equals(operationType)) {
                        // remove both drops the entry and returns it. An unknown ID still yields a
                        // placeholder, so the listener hears of the deletion.
                        UserBinder meet = meetsById.remove(meetId);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setEntityId(meetId);
                            meet.setObjectId(client.getUserId());
                        }
                        if (deleted == null) deleted = new ArrayList<>();
                        deleted.add(meet);
                    }
                }

                if (listener != null) {
                    if (added != null && !added.isEmpty()) listener.onInviteesLoaded(added);
                    if (updated != null && !updated.isEmpty()) listener.onInviteesRemoved(updated);
                    if (deleted != null && !deleted.isEmpty()) listener.onInviteesUpdated2(deleted);
                }
            }
        }
    }

    /**
     * Builds the new meet from the reply's id. It is handed to the callback but not added to
     * meetsById, which fills only through fetches and subscription pushes.
     */
    private void handleScheduleResponse(SdkResponse response, final Callback<UserBinder> callback) {
        Log.d(TAG, "scheduleMeet(), response={}", response);

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            String meetId = response.getData().getString("id");
            UserBinder meet = new UserBinder();
            meet.setEntityId(meetId);
            meet.setObjectId(client.getUserId());
            if (callback != null) callback.onCompleted(meet);
        } else {
            if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Sends a request of the given type for the board of a meet.
     *
     * @param meet the meet whose board ID is sent.
     * @param type the request type.
     * @param callback the response callback.
     */
    private <T> void sendRequest3(UserBinder meet, String type, BinderSdkApi.ItemCallback callback) {
        Log.d(TAG, "sendRequest(), type={}", type);

        // Throws before any request is built when the type is empty by StringUtils.isEmpty.
        if (StringUtils.isEmpty(type))
            throw new IllegalArgumentException("<type> must not be empty");

        String uniqueId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest(type);
        request.setRequestId(uniqueId);
        request.setObjectId(meet.getBoardId());
        request.putData("id", meet.getBoardId());

        Log.d(TAG, "sendRequest(), request={}", request);
        client.sendRequest(request, callback);
    }

    /**
     * Only 0 counts as a missing time, so a negative time passes this check and is then left out
     * by the positive-time tests below. Unlike the update and invite requests, this request sets
     * no object ID.
     */
    private void sendScheduleMeetRequest(String topic, long startTime, long endTime, String timezone, String originalBoardId, String agenda, boolean isAutoRecord, String freqLabel, BinderSdkApi.ItemCallback callback) {
        if (StringUtils.isEmpty(topic) || startTime == 0 || endTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }

        SdkRequest request = new SdkRequest("SCHEDULE_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("topic", topic);
        request.putData("timezone", timezone);

        // An empty or null board ID or agenda becomes "", so original_board_id and agenda are
        // always present.
        if (StringUtils.isEmpty(originalBoardId))
            originalBoardId = "";

        request.putData("original_board_id", originalBoardId);
        if (StringUtils.isEmpty(agenda)) {
            agenda = "";
        }
        request.putData("agenda", agenda);
        request.putData("is_flexible", true);

        if (startTime > 0) request.putData("scheduled_start_time", startTime);
        if (endTime > 0) request.putData("scheduled_end_time", endTime);

        request.putData("auto_recording", isAutoRecord ? "1" : "0");

        // The recurrence rule is sent only when not empty by StringUtils.isEmpty.
        if (!StringUtils.isEmpty(freqLabel)) {
            request.putData("rrule", freqLabel);
        }

        Log.d(TAG, "sendScheduleMeetRequest(), request={}", request);
        client.sendRequest(request, callback);
    }

    /**
     * Updates an existing meet.
     *
     * @param meet the meet which is to be modified.
     * @param origBinderId the original board ID of the meet.
     * @param topic the new topic of the meet.
     * @param startTime the new start time of the meet.
     * @param endTime the new end time of the meet.
     * @param tz the timezone of the meet.
     * @param desc the agenda of the meet.
     * @param autorecord whether to record the meet.
     * @param recurTimes the recurrence rule, sent only when it differs from the meet's.
     * @param exdate the excluded dates, sent only when they differ from the meet's.
     * @param callback the response callback.
     */
    private void sendUpdateMeetRequest(UserBinder meet, String origBinderId, String topic, long startTime, long endTime, String tz, String desc, boolean autorecord, String recurTimes, String exdate, BinderSdkApi.ItemCallback callback) {
        // Empty topic or timezone and non-positive times are left out. original_board_id and
        // agenda are always sent, as "" when empty, and so is auto_recording.
        SdkRequest request = new SdkRequest("UPDATE_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(meet.getBoardId());

        if (client.isEnabled(meet.getBoardId())) {
            request.setSilent(true);
        }

        if (StringUtils.isEmpty(origBinderId)) {
            origBinderId = "";
        }
        request.putData("original_board_id", origBinderId);
        if (!StringUtils.isEmpty(topic)) {
            request.putData("topic", topic);
        }
        if (!StringUtils.isEmpty(tz)) {
            request.putData("timezone", tz);
        }
        if (StringUtils.isEmpty(desc)) {
            desc = "";
        }
        request.putData("agenda", desc);

        if (startTime > 0) {
            request.putData("scheduled_start_time", startTime);
        }

        // Sent only when StringUtils.equals says the new value and the meet's differ, so an unchanged rule or
        // exclusion list is not resent.
        if (!StringUtils.equals(meet.getRrule(), recurTimes)) {
            // StringUtils.equals treats null and "" as different. A meet whose rule is null, given
            // recurTimes "", still gets an empty rrule put into the request.
            request.putData("rrule", recurTimes);
        }

        if (!StringUtils.equals(meet.getExdate(), exdate)) {
            request.putData("exdate", exdate);
        }

        if (endTime > 0) {
            request.putData("scheduled_end_time", endTime);
        }

        request.putData("auto_recording", autorecord ? "1" : "0");

        Log.d(TAG, "sendUpdateMeetRequest(), request={}", request);
        client.sendRequest(request, callback);
    }

    private void unsubscribeAll() {
        // Unregisters every subscription made by subscribeMeets, then forgets the IDs so a second
        // cleanup sends nothing.
        if (requestIds != null) {
            for (String requestId : requestIds) {
                client.unregister(requestId);
            }

            requestIds.clear();
        }
    }
}
