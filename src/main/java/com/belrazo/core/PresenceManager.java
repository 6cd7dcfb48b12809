/*
 * Tracks presence for the signed-in user and others through a presence service, and keeps presence
 * templates as a JSON array in a user tag keyed MXPRESENCE_TEMPLATES. Changes arrive through two
 * internal listeners: selfPresenceListener forwards the own entry of each presence batch to user
 * listeners and the whole batch to status listeners, and tagListener parses template tag changes
 * for template listeners. The online flag, set at construction and by onNetworkStateChanged, makes
 * self lookups return the local selfPresence record while disconnected. release detaches both
 * internal listeners and drops all registered ones.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.KeyValueEntry;
import com.belrazo.binder.service.PresenceManager.PresenceData;
import com.belrazo.binder.service.PresenceManager.PresenceListener;
import com.belrazo.binder.service.PresenceInteractorImpl;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PresenceManager {
    private static final String TAG = "l";

    /**
     * ArraySet keeps each listener once, so adding the same listener twice still gives one
     * notification per event.
     */
    private final Set<UserPresenceListener> userListeners = new ArraySet<>();
    private final Set<PresenceStatusListener> statusListeners = new ArraySet<>();
    private final Set<PresenceTemplateListener> templateListeners = new ArraySet<>();

    /**
     * Local record for the signed-in user, built once in the constructor and reported for that
     * user whenever online is false.
     */
    private final PresenceData selfPresence;
    private final String userId;
    private final BinderService tagManager;
    private final com.belrazo.binder.service.PresenceManager presenceService;

    /**
     * Whether the SDK connection is up.
     */
    private boolean online;

    public interface UserPresenceListener {
        void onUserPresenceChanged(PresenceData presenceData);
    }

    public interface PresenceStatusListener {
        void onPresenceStatusChanged(Collection<PresenceData> presenceDatas);
    }

    public interface PresenceTemplateListener {
        /**
         * Called when the presence templates tag is added, updated or removed.
         */
        void onTemplatesChanged(List<PresenceTemplate> templates);
    }

    public static final class PresenceTemplate {
        public final int status;
        public final String title;
        public final String description;

        public PresenceTemplate(int status, String title, String description) {
            this.status = status;
            this.title = title;
            this.description = description;
        }

        /**
         * Entries lacking status or title are skipped and a missing description becomes an empty
         * string; on malformed JSON the stack trace is printed and the templates parsed before the
         * error are returned, so the result is never null.
         */
        private static List<PresenceTemplate> parseTemplates(String source) {
            List<PresenceTemplate> templates = new ArrayList<>();
            try {
                JSONArray tpls = new JSONArray(source);
                for (int i = 0; i < tpls.length(); ++i) {
                    JSONObject tpl = tpls.getJSONObject(i);
                    if (tpl.has("status") && tpl.has("title")) {
                        templates.add(new PresenceTemplate(
                                tpl.getInt("status"),
                                tpl.getString("title"),
                                tpl.optString("description")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return templates;
        }

        public boolean isBadRequest() {
            return status == 400;
        }

        /**
         * Inverse of parseTemplates, except that an empty or null description is left out, which
         * parses back as an empty string; a JSON error stops the loop and the array built so far
         * is returned.
         */
        private static String serializeTemplates(List<PresenceTemplate> templates) {
            JSONArray array = new JSONArray();
            try {
                for (PresenceTemplate template : templates) {
                    JSONObject object = new JSONObject();
                    object.put("status", template.status);
                    object.put("title", template.title);
                    if (!TextUtils.isEmpty(template.description)) {
                        object.put("description", template.description);
                    }

                    array.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return array.toString();
        }
    }

    /**
     * online starts from the client's current state so self lookups behave correctly before the
     * first onNetworkStateChanged call; the presence service is created here and cleaned up in
     * release.
     */
    PresenceManager(BinderSdkApi isdkClient, BinderService tagManager) {
        userId = isdkClient.getUserId();
        online = isdkClient.getConnectionState() == BinderSdkApi.ConnectionState.CONNECTED;

        selfPresence = new PresenceData(userId, 300, 0L, 0L, "", false);

        presenceService = new PresenceInteractorImpl(isdkClient);
        presenceService.addListener(selfPresenceListener);

        this.tagManager = tagManager;
        tagManager.addTagListener(tagListener);
    }

    /**
     * Scans all user tags on every call and returns null when no template tag exists.
     */
    private KeyValueEntry findTemplateTag() {
        for (KeyValueEntry tag : tagManager.getTags()) {
            if ("MXPRESENCE_TEMPLATES".equals(tag.getKey())) {
                return tag;
            }
        }
        return null;
    }

    /**
     * online is updated before the early return so later queries see the new state even with no
     * user listeners. When connected, the own presence is fetched anew and pushed to user
     * listeners, with errors ignored; when disconnected the local record is pushed at once.
     */
    void onNetworkStateChanged(boolean connected) {
        Log.d(TAG, "onNetworkStateUpdated: " + connected);
        this.online = connected;

        if (userListeners.isEmpty()) {
            return;
        }

        if (connected) {
            getUserPresence(new User2(userId, null), new Callback<PresenceData>() {
                @Override
                public void onCompleted(PresenceData presenceData) {
                    for (UserPresenceListener listener : userListeners) {
                        listener.onUserPresenceChanged(presenceData);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        } else {
            for (UserPresenceListener listener : userListeners) {
                listener.onUserPresenceChanged(selfPresence);
            }
        }
    }

    public void removeUserPresenceListener(UserPresenceListener listener) {
        userListeners.remove(listener);
    }

    public void removePresenceStatusListener(PresenceStatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Reads the tag afresh on each call; a missing tag gives an empty, mutable list.
     */
    public List<PresenceTemplate> getPresenceTemplates() {
        KeyValueEntry entry = findTemplateTag();
        if (entry != null) {
            return PresenceTemplate.parseTemplates(entry.getValue());
        }

        return new ArrayList<>();
    }

    /**
     * Replaces the whole template list in one tag, updating it when present and creating it
     * otherwise; template listeners hear of the change only through tagListener, not from this
     * call.
     */
    public void setPresenceTemplates(List<PresenceTemplate> templates, Callback<Void> callback) {
        KeyValueEntry entry = findTemplateTag();
        String tag = PresenceTemplate.serializeTemplates(templates);
        if (entry != null) {
            tagManager.updateTag(entry, tag, callback);
        } else {
            tagManager.createUserTag("MXPRESENCE_TEMPLATES", tag, callback);
        }
    }

    public void addUserPresenceListener(UserPresenceListener listener) {
        userListeners.add(listener);
    }

    public void addPresenceStatusListener(PresenceStatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * Writes each fetched status into the matching user object instead of returning data, and the
     * callback gets null on success. Users without a user id are skipped, and for a repeated id
     * only the last object in the list is updated. While offline the signed-in user gets the local
     * status whatever the service returned.
     */
    public <T extends User2> void queryPresence(List<T> users, final Callback<Void> callback) {
        Log.d(TAG, "query, users size = {}", users != null ? users.size() : 0);

        final Map<String, User2> userMap = new HashMap<>();
        for (T user : users) {
            if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                userMap.put(user.getUserId(), user);
            }
        }

        presenceService.fetchPresence(userMap.keySet(), new Callback<List<PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceData> result) {
                for (PresenceData presenceData : result) {
                    User2 user = userMap.get(presenceData.userId);
                    if (user != null) {
                        if (!online && TextUtils.equals(userId, user.getUserId())) {
                            user.setStatus(selfPresence.status);
                        } else {
                            user.setStatus(presenceData.status);
                        }
                    }
                }

                userMap.clear();

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    public void removePresenceTemplateListener(PresenceTemplateListener listener) {
        templateListeners.remove(listener);
    }

    /**
     * With a null callback the fetch is still sent, just with no listener. The offline shortcut
     * applies only to the signed-in user and only when a callback is given. An empty result is
     * logged and the callback is never called.
     */
    public void getUserPresence(final User2 user, final Callback<PresenceData> callback) {
        Callback<List<PresenceData>> listener = null;
        if (callback != null) {
            if (!online && TextUtils.equals(userId, user.getUserId())) {
                callback.onCompleted(selfPresence);
                return;
            }

            listener = new Callback<List<PresenceData>>() {
                @Override
                public void onCompleted(List<PresenceData> result) {
                    if (result.isEmpty()) {
                        Log.w(TAG, "User({}) presence status query result empty!", user.getUserId());
                    } else {
                        PresenceData presenceData = result.get(0);
                        Log.d(TAG, "User({}) presence status query result: {}", user.getUserId(), presenceData);
                        callback.onCompleted(result.get(0));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }
            };
        }
        // Asks for a single id; only the first returned entry is used.
        presenceService.fetchPresence(Collections.singletonList(user.getUserId()), listener);
    }

    /**
     * Delegates the whole window to the presence service; nothing is stored here.
     */
    public void updatePresence(final long startMillis, final long endMillis, final int status,
                               String title, Callback<Void> callback) {
        presenceService.updatePresenceWindow(startMillis, endMillis, status, title, callback);
    }

    /**
     * Same call as updatePresence with zero start and end times, status -1 and an empty title.
     */
    public void resetPresence(final Callback<Void> callback) {
        presenceService.updatePresenceWindow(0L, 0L, -1, "", callback);

    }

    /**
     * No listener is notified by this call itself; user and status listeners are reached only
     * through selfPresenceListener.
     */
    public void setPresence(int status, final String title, final String description, final Callback<Void> callback) {
        presenceService.setStatus(status, title, description, callback);
    }

    public void addPresenceTemplateListener(PresenceTemplateListener listener) {
        templateListeners.add(listener);
    }

    /**
     * The internal listeners are detached from the service and tag manager first, then the
     * registered listener sets are emptied.
     */
    void release() {
        presenceService.removeListener(selfPresenceListener);
        presenceService.cleanup();

        tagManager.removeTagListener(tagListener);

        userListeners.clear();
        statusListeners.clear();
        templateListeners.clear();
    }

    private final PresenceListener selfPresenceListener = new PresenceListener() {
        @Override
        public void onPresenceChanged(List<PresenceData> users) {
            for (PresenceData user : users) {
                if (user.userId.equals(userId)) {
                    Log.d(TAG, "Self presence status updated: " + user);
                    for (UserPresenceListener listener : userListeners) {
                        listener.onUserPresenceChanged(user);
                    }

                    break;
                }
            }

            for (PresenceStatusListener listener : statusListeners) {
                listener.onPresenceStatusChanged(users);
            }
        }
    };

    /**
     * Each callback ignores tags other than MXPRESENCE_TEMPLATES.
     */
    private final BinderService.TagListener tagListener = new BinderService.TagListener() {
        @Override
        public void onTagAdded(KeyValueEntry tag) {
            if (!"MXPRESENCE_TEMPLATES".equals(tag.getKey())) {
                return;
            }

            notifyTemplates(PresenceTemplate.parseTemplates(tag.getValue()));
        }

        @Override
        public void onTagRemoved(KeyValueEntry tag) {
            if (!"MXPRESENCE_TEMPLATES".equals(tag.getKey())) {
                return;
            }

            // A removed tag is reported as an empty template list, the same as a tag holding an
            // empty array.
            notifyTemplates(Collections.<PresenceTemplate>emptyList());
        }

        @Override
        public void onTagUpdated(KeyValueEntry tag) {
            if (!"MXPRESENCE_TEMPLATES".equals(tag.getKey())) {
                return;
            }

            notifyTemplates(PresenceTemplate.parseTemplates(tag.getValue()));
        }

        private void notifyTemplates(List<PresenceTemplate> templates) {
            for (PresenceTemplateListener listener : templateListeners) {
                listener.onTemplatesChanged(templates);
            }
        }
    };
}
