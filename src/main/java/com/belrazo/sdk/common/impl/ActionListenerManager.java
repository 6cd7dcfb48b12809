/*
 * Keeps a process-wide registry of listener and controller objects that other SDK code stores and
 * looks up by a tag string plus an id. getInstance hands out the single manager. putObject,
 * getObject and removeObject all build the same concatenated key, so a caller must pass the same
 * type and id pair to retrieve or clear what it stored.
 */
package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.ui.util.InputValidator;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionListenerManager {
    public static final String TAG_MENTIONS_CONTROLLER = "MentionsController";

    public static final String TAG_MEET_SESSION_CONTROLLER = "MeetSessionController";
    public static final String TAG_MEET_RING_CONTROLLER = "MeetRingController";
    public static final String TAG_MEET_INFO_CONTROLLER = "MeetInfoController";
    /**
     * Has the same value as TAG_MEET_SESSION_CONTROLLER, so objects stored under either tag with
     * the same id share one entry.
     */
    public static final String TAG_MEET_CONTROLLER = "MeetSessionController";
    public static final String TAG_MY_TODOS_CONTROLLER = "MyTodosController";
    public static final String TAG_MYFAVORITES_CONTROLLER = "MyFavoritesController";
    public static final String TAG_USER_PROFILE_CONTROLLER = "UserProfileController";
    public static final String TAG_CHAT_CONTROLLER = "ChatController";
    public static final String TAG_CHAT_SETTINGS_CONTROLLER = "ChatSettingsController";
    public static final String TAG_CONTACT_CONTROLLER = "ContactController";
    public static final String TAG_CHAT_SEARCH_CONTROLLER = "ChatSearchController";
    public static final String TAG_GLOBAL_SEARCH_CONTROLLER = "GlobalSearchController";
    public static final String TAG_TODO_CONTROLLER = "TodoController";
    public static final String TAG_CALL_TAP_LISTENER = "CallTapListener";
    public static final String TAG_MEET_SESSION = "MeetSession";
    public static final String TAG_MEET_JOIN_LISTENER = "MeetJoinListener";
    public static final String TAG_MEET_VIEW_LISTENER = "MeetViewListener";
    public static final String TAG_MEET_EDIT_LISTENER = "MeetEditListener";
    /**
     * Map to save the action listeners, keyed by type and id.
     */
    private ConcurrentHashMap<String, Object> objects;
    private static ActionListenerManager instance = null;

    private ActionListenerManager() {
        if (objects == null) {
            objects = new ConcurrentHashMap<String, Object>();
        }
    }

    /**
     * Example: type "ChatController" and id "42" give the key "ChatController42"; each part goes
     * through emptyIfBlank before joining.
     */
    private String buildKey(String type, String id) {
        return InputValidator.emptyIfBlank(type) + InputValidator.emptyIfBlank(id);
    }

    public static ActionListenerManager getInstance() {
        // The lock is taken on every call, not only the first, so the manager is created once.
        synchronized (ActionListenerManager.class) {
            if (instance == null) {
                instance = new ActionListenerManager();
            }
        }

        return instance;
    }

    public Object getObject(String type, String id) {
        String key = buildKey(type, id);
        // Returns null when nothing was stored under the key.
        if (objects.containsKey(key)) {
            return objects.get(key);
        }
        return null;
    }

    public void putObject(String type, String id, Object object) {
        String key = buildKey(type, id);
        // Skipping null objects also keeps ConcurrentHashMap, which rejects null values, from
        // throwing; an existing entry with the same key is replaced.
        if (TextUtils.isEmpty(key) || object == null) {
            return;
        }
        objects.put(key, object);
    }

    public void removeObject(String type, String id) {
        String key = buildKey(type, id);
        if (objects.containsKey(key)) {
            objects.remove(key);
        }
    }
}
