/*
 * Decides when to prompt the user about pending invitations and asks the PopupCallback to show the
 * prompt. One instance, made by init and dropped by release, caches the newest remind tag and its
 * timestamp, and tagListener keeps that cache current. While the timeline is visible the check
 * runs when it becomes visible, on each sync-state change after the first, and in popupJob at the
 * midnight scheduleJob computes. Every check goes through shouldPopup.
 */
package com.belrazo.mepsdk.timeline;

import android.os.Handler;
import android.os.SystemClock;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.KeyValueEntry;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.util.Log;

import java.util.List;

public class PopupInvitationHelper {
    private static final String TAG = "d";
    /**
     * Set by init and cleared by release, so getInstance returns null before init and after
     * release.
     */
    private static PopupInvitationHelper instance;

    private final BinderSdkApi client = SdkHolder.getSdk();
    private final BinderService tagManager;
    private final PopupCallback popupCallback;

    private KeyValueEntry remindTag = null;
    private long remindTime = 0L;

    /**
     * The no-argument Handler binds to the Looper of the thread running init, so popupJob runs on
     * that thread and init needs a thread with a Looper.
     */
    private final Handler handler = new Handler();
    private boolean timelineVisible = false;
    private final ConnectionListener connectionListener = new ConnectionListener();

    private PopupInvitationHelper(PopupCallback callback) {
        popupCallback = callback;
        tagManager = MyProfileInteractorImpl.getInstance();
        tagManager.addTagListener(tagListener);
        Log.d(TAG, "PopupInvitationHelper");
        updateCache(findNewestRemindTag());
    }

    private KeyValueEntry findNewestRemindTag() {
        List<KeyValueEntry> tags = tagManager.getTags();
        KeyValueEntry remindTag = null;
        Log.d(TAG, "findNewestRemindTag tags = {}", tags);
        // Keeps the remind tag with the highest sequence: with sequences 3 and 7 the tag at 7
        // wins, and no remind tag at all gives null.
        for (KeyValueEntry tag : tags) {
            if (isRemindTag(tag) && (remindTag == null || remindTag.getSequence() < tag.getSequence())) {
                remindTag = tag;
            }
        }
        Log.d(TAG, "findNewestRemindTag remindTag = {}", remindTag);
        return remindTag;
    }

    public static PopupInvitationHelper getInstance() {
        return instance;
    }

    private boolean hasPendingInvitations() {
        int sum = 0;
        for (UserRelation r: SessionManager.getInstance().getContactManager().getBinders()) {
            // Counts non-outgoing relations with status 0; one is enough for true.
            if (r.getRelationStatus() == 0 && !r.isOutgoing()) {
                sum++;
            }
        }
        return sum > 0;
    }

    private void scheduleJob() {
        // Seconds left until the next midnight at UTC+8.
        long seconds = System.currentTimeMillis() / 1000 + 8 * 60 * 60;
        // The remainder is the seconds already past midnight: at 86399 the delay is 1 second, and
        // at exactly 0 it is a full 86400, never 0.
        long delay = 24 * 60 * 60 - seconds % (24 * 60 * 60);
        // postAtTime expects a time on the uptimeMillis clock, so the delay is added to uptime,
        // not wall-clock time.
        long millis = SystemClock.uptimeMillis() + 1000 * delay;
        Log.d(TAG, "schedule job at {}s later.", delay);
        handler.postAtTime(popupJob, millis);
    }

    /**
     * Returns true only if the timeline is visible, the SDK is online, an invitation is pending,
     * and the cached reminder is neither later than now nor on today's date; checks run in that
     * order and stop at the first failure.
     */
    private boolean shouldPopup() {
        if (!timelineVisible) {
            Log.d(TAG, "No need to popup invitations, timeline is invisible.");
            return false;
        }

        if (client.getSyncState() != BinderSdkApi.SyncState.ONLINE) {
            Log.d(TAG, "No need to popup invitations, user is not online.");
            return false;
        }

        if (!hasPendingInvitations()) {
            Log.d(TAG, "No need to popup invitations, no pending invitations.");
            return false;
        }

        long now = System.currentTimeMillis();
        Log.d(TAG, "shouldPopupInvitations mTimestamp:" + remindTime + " curr:" + now);
        if (now < remindTime) {
            Log.d(TAG, "No need to popup invitations, latest reminder({}) is later than current time({}).", remindTime, now);
            return false;
        }

        if (DateTimeUtil.isSameDay(remindTime, now)) {
            Log.d(TAG, "No need to popup invitations, already reminded today.");
            return false;
        }
        return true;
    }

    private static boolean isRemindTag(KeyValueEntry tag) {
        return "pending_invitation_remind_timestamp".equals(tag.getKey());
    }

    static void release() {
        if (instance != null) {
            instance.unregisterListeners();
            instance = null;
        }
    }

    static void init(PopupCallback callback) {
        instance = new PopupInvitationHelper(callback);
    }

    private void updateCache(KeyValueEntry tag) {
        remindTag = tag;
        if (tag != null) {
            try {
                // The value is seconds: "1500" becomes 1500000 ms. If parsing fails, remindTag
                // still moves to the new tag while remindTime keeps its old value.
                long time = Long.parseLong(tag.getValue());
                remindTime = time * 1000;
                Log.d(TAG, "update remind time to {}", remindTime);
            } catch (Exception e) {
                Log.w(TAG, "invalid remind timestamp - {}", remindTag.getValue());
            }
        } else {
            Log.d(TAG, "updateCache mTimestamp to {}", remindTime);
            remindTime = 0;
        }
    }

    void setTimelineVisible(boolean visible) {
        // Ignoring a repeated value keeps popupJob from being posted twice and the immediate check
        // from running twice.
        if (timelineVisible == visible) {
            return;
        }

        timelineVisible = visible;

        if (visible) {
            if (shouldPopup()) {
                popupCallback.show();
            }
            // ignoreFirst is reset before the sync listener is attached.
            connectionListener.reset();
            client.setSyncListener(connectionListener);
            scheduleJob();
        } else {
            // While the timeline is hidden, the sync listener is detached, and the scheduled job is
            // cancelled.
            client.removeSyncListener(connectionListener);
            cancelJob();
        }
    }

    interface PopupCallback {
        void show();
    }

    private boolean isCurrentTag(KeyValueEntry tag) {
        // Matches only a remind tag whose sequence equals the cached tag's; with nothing cached,
        // no tag matches.
        return remindTag != null && remindTag.getSequence() == tag.getSequence() && isRemindTag(tag);
    }

    private void unregisterListeners() {
        // Detaches both listeners so the dropped instance receives no more tag or sync callbacks.
        tagManager.removeTagListener(tagListener);
        client.removeSyncListener(connectionListener);
    }

    private void cancelJob() {
        Log.d(TAG, "cancel job.");
        handler.removeCallbacks(popupJob);
    }

    private class ConnectionListener implements BinderSdkApi.SyncListener {
        // The first state callback after a reset is skipped.
        private boolean ignoreFirst = true;

        void reset() {
            ignoreFirst = true;
        }

        @Override
        public void onSyncStateChanged(BinderSdkApi.SyncState state, int reason) {
            if (ignoreFirst) {
                ignoreFirst = false;
                return;
            }
            if (shouldPopup()) {
                popupCallback.show();
            }
        }
    }

    private final BinderService.TagListener tagListener = new BinderService.TagListener() {
        @Override
        public void onTagAdded(KeyValueEntry tag) {
            // Only an event for the cached tag's sequence changes the cache, taking that event's
            // value.
            if (isCurrentTag(tag)) {
                Log.d(TAG, "onTagupdated tag = {}", tag);
                updateCache(tag);
            }
        }

        @Override
        public void onTagUpdated(KeyValueEntry tag) {
            if (isCurrentTag(tag)) {
                Log.d(TAG, "onTagDeleted tag = {}", tag);
                // Rescans all tags, so the cache moves to whichever remind tag now has the highest
                // sequence, or to none.
                updateCache(findNewestRemindTag());
            }
        }

        @Override
        public void onTagRemoved(KeyValueEntry tag) {
            if (!isRemindTag(tag)) {
                return;
            }
            // A remind tag with a higher sequence than the cached one, or any remind tag when none
            // is cached, becomes the cache.
            if (remindTag == null || remindTag.getSequence() < tag.getSequence()) {
                Log.d(TAG, "onTagCreated tag = {}", tag);
                updateCache(tag);
            }
        }
    };

    private final Runnable popupJob = new Runnable() {
        @Override
        public void run() {
            if (shouldPopup()) {
                popupCallback.show();
            }
        }
    };
}
