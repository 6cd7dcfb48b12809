/*
 * Declares a presence service with several jobs: setting the caller's status with a title and
 * message, updating a presence window, fetching presence for a set of user ids, and notifying
 * registered listeners with lists of PresenceData. Each PresenceData decodes its options JSON
 * string through PresenceOptions.parse. When that string is empty or malformed, parse falls back
 * to an empty title, index -1 and an empty message. PresenceOptions.toJson writes the same keys
 * back.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface PresenceManager {

    interface PresenceListener {
        void onPresenceChanged(List<PresenceData> list);
    }

    void setStatus(int status, String title, String message, Callback<Void> cb);

    void updatePresenceWindow(long start, long end, int idx, String options, Callback<Void> cb);

    void fetchPresence(Collection<String> userIds, Callback<List<PresenceData>> cb);

    void addListener(PresenceListener l);

    void removeListener(PresenceListener l);

    void cleanup();

    final class PresenceData {
        public final boolean customized;
        public final int status;
        public final long startTime;
        public final long endTime;
        public final String userId;
        public final String title;
        public final int index;
        public final String message;

        /**
         * Because options are parsed here, a null or malformed options string still gives non-null
         * title and message fields and index -1.
         */
        public PresenceData(String userId, int status, long start, long end, String options, boolean customized) {
            this.userId = userId;
            this.status = status;
            this.startTime = start;
            this.endTime = end;
            PresenceOptions opt = PresenceOptions.parse(options);
            this.title = opt.title;
            this.index = opt.defaultIndex;
            this.message = opt.message;
            this.customized = customized;
        }

        /**
         * Only status 400 counts as busy, and every other status code returns false.
         */
        public boolean isBusy() {
            return status == 400;
        }

        @Override
        public String toString() {
            return "PresenceData{" +
                    "userId='" + userId + '\'' +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", index=" + index +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isCustomized=" + customized +
                    '}';
        }
    }

    final class PresenceOptions {

        public final String title;
        public final int defaultIndex;
        // Only valid when defaultIndex < 0.
        public final String message;

        PresenceOptions(String title, int defaultIndex, String message) {
            this.title = str(title);
            this.defaultIndex = defaultIndex;
            // With a non-negative index the message is emptied. For example, index 2 with msg "x"
            // stores "", while index -1 with msg "x" keeps "x".
            this.message = (defaultIndex < 0) ? str(message) : "";
        }

        public static PresenceOptions parse(String options) {
            if (!TextUtils.isEmpty(options)) {
                try {
                    JSONObject jsonObj = new JSONObject(options);
                    // optString yields "" for a missing key, so title and msg need no presence
                    // check.
                    String title = jsonObj.optString("title");
                    // A missing DefaultIndex means -1. A value getInt cannot read as an int
                    // throws, and the catch then drops the whole object in favour of the defaults.
                    int presenceIdx = jsonObj.has("DefaultIndex") ?
                            jsonObj.getInt("DefaultIndex") : -1;
                    String presenceMsg = jsonObj.optString("msg");
                    return new PresenceOptions(title, presenceIdx, presenceMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached both for empty input and after a JSON error, so callers always get a usable
            // instance.
            return new PresenceOptions("", -1, "");
        }

        String toJson() {
            JSONObject obj = new JSONObject();
            try {
                if (!TextUtils.isEmpty("title")) {
                    obj.put("title", title);
                }
                // DefaultIndex is written only when it is non-negative, so parse reads an omitted
                // key back as -1.
                if (defaultIndex >= 0) {
                    obj.put("DefaultIndex", defaultIndex);
                }
                if (!TextUtils.isEmpty("msg")) {
                    obj.put("msg", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        private static String str(String s) {
            return s != null ? s : "";
        }
    }
}
