/*
 * Reads numeric and on/off limits from UserCapabilityManager, keyed by a setting name and a first
 * argument of 0 or 1. It checks session user counts, meeting duration, history age, upload sizes
 * and board users against these limits, and a limit of zero turns its check off. A failed check
 * notifies the MeetConfigManager TimeTickListener, shows a BinderSdkController dialog or posts a
 * PayloadHolder. The error-code handlers reuse these checks to raise the same notifications.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.meetconfig.AbstractTimeListener;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.TimeTickListener;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.service.UserCapabilityManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

public class UsageLimits {
    private static final String KEY_BOARD_HISTORY_MAX = "board_history_max";
    private static final String KEY_SESSION_USERS_MAX = "session_users_max";
    private static final String KEY_BOARD_USERS_MAX = "board_users_max";
    private static final String KEY_USER_CLOUD_MAX = "user_cloud_max";
    private static final String KEY_SESSION_RECORDING_MAX = "meet_duration_max";
    private static final String KEY_CLIENT_MAX_BODY_SIZE = "client_max_body_size";

    private static final String KEY_MEET_TELEPHONY_ALLOWED = "allow_meet_telephony";
    private static final String KEY_MEET_VOIP_ALLOWED = "allow_meet_voip";
    private static final String KEY_MEET_RECORDING_ALLOWED = "allow_meet_recording";

    /**
     * getTimestamp serves every numeric setting here, not only times; the helpers without an id
     * pass 1.
     */
    private static long getLongConfigFor(int userId, String key, long default_value) {
        return UserCapabilityManager.getInstance().getTimestamp(userId, key, default_value);
    }

    private static long getLongConfig(String key, long defaultValue) {
        return getLongConfigFor(1, key, defaultValue);
    }

    /**
     * The default is passed as 1 or 0, and any non-zero result reads as true.
     */
    private static boolean getBooleanConfig(int userId, String key, boolean default_value) {
        return UserCapabilityManager.getInstance().getTimestamp(userId, key,
                default_value ? 1 : 0) == 0 ? false : true;
    }

    private static boolean getBooleanConfigByKey(String key, boolean default_value) {
        return getBooleanConfig(1, key, default_value);
    }

    /**
     * Reads with 0, while getMeetDurationMax reads the same key with 1.
     */
    public static long getMeetDurationLimit() {
        return getLongConfigFor(0, KEY_SESSION_RECORDING_MAX, 0);
    }

    public static long getSessionUsersLimit() {
        return getLongConfigFor(0, KEY_SESSION_USERS_MAX, 9999);
    }

    public static long getSessionUsersMax() {
        return getLongConfig(KEY_SESSION_USERS_MAX, 9999);
    }

    public static long getBoardHistoryMax() {
        return getLongConfig(KEY_BOARD_HISTORY_MAX, 0);
    }

    public static long getBoardUsersMax() {
        return getLongConfig(KEY_BOARD_USERS_MAX, 0);
    }

    public static long getMeetDurationMax() {
        return getLongConfig(KEY_SESSION_RECORDING_MAX, 0);
    }

    public static long getClientMaxBodySize() {
        return getLongConfig(KEY_CLIENT_MAX_BODY_SIZE, 0);
    }

    public static long getUserCloudMax() {
        return getLongConfig(KEY_USER_CLOUD_MAX, 0);
    }

    public static boolean isRecordingAllowed() {
        return getBooleanConfigByKey(KEY_MEET_RECORDING_ALLOWED, true);
    }

    public static boolean isMeetRecordingAllowed() {
        return getBooleanConfig(0, KEY_MEET_RECORDING_ALLOWED, true);
    }

    public static boolean isTelephonyAllowed() {
        return getBooleanConfigByKey(KEY_MEET_TELEPHONY_ALLOWED, true);
    }

    public static boolean isMeetTelephonyAllowed() {
        return getBooleanConfig(0, KEY_MEET_TELEPHONY_ALLOWED, true);
    }

    public static boolean isVoipAllowedByServer() {
        return getBooleanConfigByKey(KEY_MEET_VOIP_ALLOWED, true);
    }

    public static boolean isMeetVoipAllowed() {
        return getBooleanConfig(0, KEY_MEET_VOIP_ALLOWED, true);
    }

    /**
     * users > max - 1 means users >= max: with max 10, a count of 10 returns true and, if asked,
     * ticks the listener with 9.
     */
    public static boolean isSessionUsersOverLimit(boolean showDialog, long users) {

        long max = getSessionUsersLimit();
        if (max > 0) {
            if (users > max - 1) {
                if (showDialog && (MeetConfigManager.getTimeTickListener() != null))
                    MeetConfigManager.getTimeTickListener().onTick(max - 1);

                return true;
            }
        }
        return false;
    }

    public static boolean isSessionUsersExceededFor(String key, long users) {
        long max = getSessionUsersMax();
        // Hosts are measured against the value read with 1, and everyone else against the value
        // read with 0.
        if (!LiveMeetManager.getInstance().isHost())
            max = UsageLimits.getSessionUsersLimit();

        if (max > 0) {
            if (users > max - 1) {

                TimeTickListener timeTickListener = MeetConfigManager.getTimeTickListener();
                if (timeTickListener != null) {
                    // Hosts get onTick(max). Others get a keyed onNamedTimeUpdated when the
                    // listener is an AbstractTimeListener, and plain onTick otherwise.
                    if (LiveMeetManager.getInstance().isHost())
                        timeTickListener.onTick(max);
                    else {
                        if (timeTickListener instanceof AbstractTimeListener)
                            ((AbstractTimeListener) timeTickListener).onNamedTimeUpdated(key, max);
                        else
                            timeTickListener.onTick(max);
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The test is strict, so a duration equal to max passes; only an AbstractTimeListener is told
     * the limit.
     */
    public static boolean isMeetDurationExceeded(long duration_d) {
        long max = getMeetDurationMax();
        if (max > 0) {
            if (duration_d > max) {
                if (MeetConfigManager.getTimeTickListener() != null) {
                    TimeTickListener timeTickListener = MeetConfigManager.getTimeTickListener();
                    if (timeTickListener instanceof AbstractTimeListener)
                        ((AbstractTimeListener) timeTickListener).onTimeUpdated(max);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A null feed counts as beyond the limit. Otherwise a feed older than the window start is
     * reported to the callback and the listener with the configured history length, not the window
     * time.
     */
    public static boolean isBeyondHistoryLimit(Feed feed, EventListener<Long> callback) {
        if (feed == null)
            return true;
        long length = UsageLimits.getBoardHistoryMax();
        if (UsageLimits.getHistoryWindow() != 0 && feed.getTimestamp() < UsageLimits.getHistoryWindow()) {
            if (callback != null)
                callback.onEvent(length);

            if (MeetConfigManager.getTimeTickListener() != null)
                MeetConfigManager.getTimeTickListener().onTickEnd(length);

            return true;
        }
        return false;
    }

    /**
     * The window start is the later of device time and the user entity's updated time, minus the
     * history length. Time 1000000 with length 200000 gives 800000; a length of 0, or one above
     * the time, gives 0, meaning no cutoff.
     */
    public static long getHistoryWindow() {
        long current = System.currentTimeMillis();
        UserBinder self = BinderSdkController.getInstance().getUserEntity();
        if (self != null) {
            long timestamp = self.getUpdatedTime();
            if (current <= timestamp)
                current = timestamp;
        }

        long length = getBoardHistoryMax();
        if (length != 0 && current >= length)
            return current - length;
        return 0;
    }

    /**
     * A blank path is never over the limit; otherwise its size on disk goes through
     * checkStorageLimit, which may show a dialog.
     */
    public static boolean checkFileSizeLimit(String filePath) {
        if (InputValidator.isBlank(filePath))
            return false;
        long file_size = (long) FileUtils.getFileSize(filePath);
        return checkStorageLimit(file_size);
    }

    public static boolean checkItemSize(FileInfo item) {
        if (item == null)
            return false;
        return checkStorageLimit(item.getSize());
    }

    /**
     * The per-file limit is tested before the cloud limit, so at most one dialog and one payload
     * are raised. With a file limit of 100, a cloud limit of 50 and a size of 80, the first test
     * passes and the second fails, giving the upload dialog and payload 191.
     */
    public static boolean checkStorageLimit(long file_size) {
        if (file_size <= 0)
            return false;

        long file_size_limit = UsageLimits.getClientMaxBodySize();
        long user_cloud_limit = UsageLimits.getUserCloudMax();
        boolean is_exceeded = false;

        if (file_size_limit > 0 && file_size > file_size_limit) {
            is_exceeded = true;
            BinderSdkController.getInstance().showFileSizeLimitDialog(file_size_limit);

            PayloadHolder payloadHolder = new PayloadHolder(190);
            DefaultHolders.getDefaultHolder().post(payloadHolder);
        } else if (user_cloud_limit > 0 && file_size > user_cloud_limit) {
            is_exceeded = true;
            BinderSdkController.getInstance().showUploadLimitDialog(user_cloud_limit);

            PayloadHolder payloadHolder = new PayloadHolder(191);
            DefaultHolders.getDefaultHolder().post(payloadHolder);
        }

        return is_exceeded;
    }

    /**
     * ticket_size > max - 1 means ticket_size >= max.
     */
    public static boolean checkBoardUsersLimit(long ticket_size) {
        long board_users_max = UsageLimits.getBoardUsersMax();
        boolean result = false;
        if (board_users_max > 0) {
            if (ticket_size > board_users_max - 1) {
                result = true;
                if (MeetConfigManager.getTimeTickListener() != null)
                    MeetConfigManager.getTimeTickListener().onStart();
            }

        }
        return result;
    }

    /**
     * Passing the board users maximum as the count meets that check, so codes 120 and 413 raise
     * onStart whenever a board limit is set; other codes return false with nothing done.
     */
    public static boolean handleErrorCode(int errorCode) {
        boolean bHandled = false;
        switch (errorCode) {
            case 120:
            case 413:
                bHandled = true;
                checkBoardUsersLimit(getBoardUsersMax());
                break;
            default:
                break;
        }
        return bHandled;
    }

    /**
     * Each item first goes through checkItemSize, which returns at the first oversized item. Sizes
     * are then summed and the total compared with >=, unlike the single-file >, posting payload
     * 191 without a dialog.
     */
    public static boolean isCloudQuotaExceeded(List<FileInfo> items) {
        if (items == null)
            return false;

        long total_size = 0;
        for (FileInfo item : items) {
            if (checkItemSize(item))
                return true;
            total_size += item.getSize();
        }

        if (UsageLimits.getUserCloudMax() != 0 && total_size >= UsageLimits.getUserCloudMax()) {
            PayloadHolder payloadHolder = new PayloadHolder(191);
            DefaultHolders.getDefaultHolder().post(payloadHolder);
            return true;
        }

        return false;
    }

    /**
     * Follows the same flow as isCloudQuotaExceeded, with each size read from disk by path.
     */
    public static boolean checkFilesQuota(List<String> filePaths) {
        if (filePaths == null)
            return false;
        long total_size = 0;
        for (String filePath : filePaths) {
            if (checkFileSizeLimit(filePath))
                return true;
            total_size += FileUtils.getFileSize(filePath);
        }

        if (UsageLimits.getUserCloudMax() != 0 && total_size >= UsageLimits.getUserCloudMax()) {
            PayloadHolder payloadHolder = new PayloadHolder(191);
            DefaultHolders.getDefaultHolder().post(payloadHolder);
            return true;
        }

        return false;
    }

    public static boolean handleMeetError(String key, int errorCode) {
        boolean bHandled = false;
        switch (errorCode) {
            case 130:
            case 413:
                bHandled = true;
                // Passing the limit as the user count makes the non-host check fire whenever that
                // limit is positive, because both compute the same value read with 0. The host
                // path goes through isSessionUsersOverLimitForMeet, which picks its own maximum.
                long max = getSessionUsersMax();
                if (!LiveMeetManager.getInstance().isHost())
                    max = UsageLimits.getSessionUsersLimit();

                if (LiveMeetManager.getInstance().isHost())
                    UsageLimits.isSessionUsersOverLimitForMeet(true, max);
                else
                    UsageLimits.isSessionUsersExceededFor(key, max);
                break;
            default:
                break;
        }
        return bHandled;
    }

    public static boolean handleMeetErrorCode(int errorCode) {
        boolean bHandled = false;
        switch (errorCode) {
            case 130:
            case 413:
                bHandled = true;
                long max = getSessionUsersMax();
                // The limit read with 0 is used only inside a meeting as a non-host. The chosen
                // value is then checked by isSessionUsersOverLimitForMeet, which applies its own
                // choice of maximum.
                boolean useMeetLimit = LiveMeetManager.isInMeet() && !LiveMeetManager.getInstance().isHost();

                if (useMeetLimit)
                    max = getSessionUsersLimit();

                UsageLimits.isSessionUsersOverLimitForMeet(true, max);
                break;
            default:
                break;
        }
        return bHandled;
    }

    /**
     * Inside a meeting the value read with 0 applies to host and guest alike; outside one, the
     * value read with 1 applies. The listener hears max - 1, as in isSessionUsersOverLimit.
     */
    public static boolean isSessionUsersOverLimitForMeet(boolean showDialog, long users) {
        long max = getSessionUsersMax();

        if (LiveMeetManager.isInMeet())
            max = getSessionUsersLimit();

        if (max > 0) {
            if (users > max - 1) {
                if (showDialog && (MeetConfigManager.getTimeTickListener() != null))
                    MeetConfigManager.getTimeTickListener().onTick(max - 1);

                return true;
            }
        }
        return false;
    }
}
