/*
 * Listens to a binder load for a scheduled meet and decides how to start the session when
 * onOnlineChanged fires. If the stored config is null, or neither scheduled nor personal, it
 * builds a fresh config from the user binder and starts at once. Otherwise it fills in the stored
 * config, creates a tag, and leaves the start to ScheduledMeetCompletion. onFailed reports through
 * the create callback, onWarning only cleans up the binder API, and the other hooks do nothing.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScheduledMeetListener implements BinderApi.BinderListener {
    final LiveMeetManager manager;
    final BinderApi binderApi;
    final MeetSessionApi.MeetJoinConfig config;
    final UserBinder userBinder;
    final LiveMeetManager.MeetCreateCallback callback;
    final LiveMeetManager.JoinResultCallback joinCallback;

    @Override
    public void onCompleted2() {
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onError2(int error, String message) {
    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {
    }

    @Override
    public void onPageProgress(BoardMember boardMember, long progress) {
    }

    @Override
    public void onPagesAdded2(List<BoardMember> members) {
    }

    @Override
    public void onPagesChanged(List<BoardMember> members) {
    }

    @Override
    public void onPagesRemoved2(List<BoardMember> members) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onDeclined() {
    }

    @Override
    public void onSynced() {
    }

    /**
     * The manager is the target of startSessionWithOptions, and binderApi is cleaned up on each
     * path that ends the flow.
     */
    ScheduledMeetListener(LiveMeetManager liveMeetManager, BinderApi binderApi, MeetSessionApi.MeetJoinConfig meetJoinConfig, UserBinder userBinder, LiveMeetManager.MeetCreateCallback meetCreateCallback, LiveMeetManager.JoinResultCallback joinResultCallback) {
        this.manager = liveMeetManager;
        this.binderApi = binderApi;
        this.config = meetJoinConfig;
        this.userBinder = userBinder;
        this.callback = meetCreateCallback;
        this.joinCallback = joinResultCallback;
    }

    @Override
    public void onWarning(int status, String reason) {
        // A warning ends the flow without telling either callback, so the caller gets no start or
        // failure report.
        if (this.binderApi != null) {
            this.binderApi.cleanup();
        }
    }

    @Override
    public void onFailed(int status, String reason) {
        Log.e("LiveMeetManager", "startScheduledMeet(), meet binder load failed, error code is " + status + ", error message is " + reason);
        if (this.binderApi != null) {
            this.binderApi.cleanup();
        }
        LiveMeetManager.MeetCreateCallback meetCreateCallback = this.callback;
        if (meetCreateCallback != null) {
            meetCreateCallback.onMeetStartFailed(status, reason);
        }
    }

    @Override
    public void onOnlineChanged(boolean online) {
        Log.i("LiveMeetManager", "startScheduledMeet(), auto record enabled? " + this.binderApi.isAutoRecording());
        MeetSessionApi.MeetJoinConfig meetJoinConfig = this.config;
        // A null config takes this branch, as does one with scheduledMeet and personalMeet both
        // false. The new config carries only topic, binder id and auto record, and joinCallback is
        // not passed.
        if (meetJoinConfig == null || (!meetJoinConfig.scheduledMeet && !this.config.personalMeet)) {
            MeetSessionApi.MeetJoinConfig meetJoinConfig2 = new MeetSessionApi.MeetJoinConfig();
            meetJoinConfig2.topic = this.userBinder.getName();
            meetJoinConfig2.meetBinderId = this.userBinder.getBoardId();
            meetJoinConfig2.autoRecordEnabled = this.binderApi.isAutoRecording();
            this.manager.startSessionWithOptions(meetJoinConfig2, null, false, this.callback, null);
            // Cleanup follows the start call here; in the other branch it waits until tag creation
            // completes.
            this.binderApi.cleanup();
            return;
        }
        Log.i("LiveMeetManager", "startScheduledMeet: start audio call");
        // The stored config is changed in place, so the caller's own instance ends up holding
        // topic, binder id and auto record.
        this.config.topic = this.userBinder.getName();
        this.config.meetBinderId = this.userBinder.getBoardId();
        this.config.autoRecordEnabled = this.binderApi.isAutoRecording();
        Map<String, String> hashMap = new HashMap<>();
        // Boolean.TRUE.toString() stores the value as the string "true".
        hashMap.put("API_MXCallFlag", Boolean.TRUE.toString());
        // The session starts only after the tag is created; if creation fails,
        // ScheduledMeetCompletion cleans up and no session starts.
        this.binderApi.createTags(hashMap, new ScheduledMeetCompletion(this));
    }
}
