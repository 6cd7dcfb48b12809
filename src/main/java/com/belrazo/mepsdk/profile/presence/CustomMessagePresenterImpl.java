/*
 * Edits the shared list of presence templates held by the session's PresenceManager. The
 * constructor loads that list and finds the position of the message being edited, and addMessage
 * writes the new template into that position, or appends it, then sends the whole list back. While
 * saving, the attached view shows progress; on success it is closed, and on failure the error is
 * logged and only the progress is hidden.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.service.Callback;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The MVP (Model-View-Presenter) Implementation for editing customized Out Of Office messages
 */
class CustomMessagePresenterImpl implements CustomMessagePresenter {
    private final static String TAG = "c";

    private PresenceManager messageStore;
    private CustomMessageView view;
    /**
     * Kept from the constructor and edited in place by addMessage before the whole list is saved.
     */
    private final List<PresenceManager.PresenceTemplate> messages;

    /**
     * Position that addMessage overwrites; -1 means the next save appends.
     */
    private int selectedIndex = -1;

    /**
     * The view is checked because the save can finish after detachView or cleanup has cleared it.
     */
    private final Callback<Void> saveCallback = new Callback<Void>() {
        @Override
        public void onCompleted(Void result) {
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.d(TAG, "update customized ooo messages failed, code={}, msg={}", errorCode, errorMsg);
            if (view != null) {
                view.hideProgress();
            }
        }
    };

    CustomMessagePresenterImpl(PresenceMessage selected) {
        messageStore = SessionManager.getInstance().getConnectionHandler();
        messages = messageStore.getPresenceTemplates();

        // A null or custom selection keeps selectedIndex at -1, so the edit is saved as a new
        // entry.
        if (selected == null) {
            return;
        }

        if (selected.isCustom()) {
            return;
        }

        // Example: if the second template matches, selectedIndex becomes 1 and a save replaces
        // that entry; with no match it stays -1.
        int i = 0;
        for (PresenceManager.PresenceTemplate item : messages) {
            if (selected.matches(item)) {
                selectedIndex = i;
                break;
            }
            ++i;
        }
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(CustomMessageView view) {
        this.view = view;
    }

    @Override
    public void bindModel(Void aVoid) {

    }

    @Override
    public void addMessage(int status, String msgId, String msg) {
        PresenceManager.PresenceTemplate newItem = new PresenceManager.PresenceTemplate(status, msgId, msg);
        if (selectedIndex < 0) {
            messages.add(newItem);
            // Pointing at the appended entry means a second save, such as a retry after an error,
            // replaces it instead of adding a duplicate.
            selectedIndex = messages.size() - 1;
        } else {
            // Removing and then inserting at the same index keeps the template order.
            messages.remove(selectedIndex);
            messages.add(selectedIndex, newItem);
        }

        if (view != null) {
            view.showProgress();
        }
        Log.d(TAG, "update customized ooo messages...");
        messageStore.setPresenceTemplates(messages, saveCallback);
    }
}
