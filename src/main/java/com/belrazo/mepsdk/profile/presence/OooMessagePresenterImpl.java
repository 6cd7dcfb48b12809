/*
 * Backs an out-of-office picker by keeping a local copy of the presence templates held by the
 * session's PresenceManager, kept in step by a template listener, and offering them after two
 * built-in out-of-office entries. Attaching a view starts a query of the account's presence.
 * Saving, disabling and deleting show progress on the view and report through callbacks that hide
 * it again. Each callback that touches the view first checks that one is attached, so replies
 * after detachView are dropped, and cleanup must be called to unregister the listener added in the
 * constructor.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.PresenceManager.PresenceData;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.PresenceManager.PresenceTemplate;
import com.belrazo.core.PresenceManager.PresenceTemplateListener;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class OooMessagePresenterImpl implements PresencePresenter {
    private static final String logTag = "h";

    private final OrgMember account;
    private final PresenceManager statusManager;

    /**
     * Two built-in entries, placed first by getMessages.
     */
    private final PresenceMessage[] defaultItems = new PresenceMessage[] {
            PresenceMessage.createOutOfOffice(0), PresenceMessage.createOutOfOffice(1) };
    /**
     * Local mirror of the manager's templates; its contents are replaced on each change notice and
     * edited in place by delete.
     */
    private List<PresenceTemplate> messages = new ArrayList<>();
    private PresenceData currentStatus;

    private PresenceView view;

    /**
     * Query presence status callback
     */
    private final Callback<PresenceData> statusQueryCallback = new Callback<PresenceData>() {
        @Override
        public void onCompleted(PresenceData data) {
            if (view != null) {
                // Stored only while a view is attached; a reply after detachView leaves the
                // previous value.
                currentStatus = data;
                view.showPresence(data);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.d(logTag, "query me presence status failed, code={}, msg={}", errorCode, message);
        }
    };

    /**
     * Update presence status callback
     */
    private final Callback<Void> saveCallback = new Callback<Void>() {
        @Override
        public void onCompleted(Void data) {
            if (view != null) {
                view.hideProgress();
                // A successful save or reset closes the attached view.
                view.close();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            if (view != null) {
                view.hideProgress();
                view.showError(errorCode);
            }
        }
    };

    private final PresenceTemplateListener messageListListener = new PresenceTemplateListener() {
        @Override
        public void onTemplatesChanged(List<PresenceTemplate> data) {
            // Replaces the contents, not the list object, so this stays the list that delete
            // iterates and sends.
            messages.clear();
            messages.addAll(data);
            if (view != null) {
                view.updateMessages();
            }
        }
    };

    OooMessagePresenterImpl(OrgMember m) {
        account = m;
        statusManager = SessionManager.getInstance().getConnectionHandler();
        // Registered here and removed only in cleanup, so each instance must be cleaned up; the
        // current templates are then copied in.
        statusManager.addPresenceTemplateListener(messageListListener);
        messages.addAll(statusManager.getPresenceTemplates());
    }

    @Override
    public void cleanup() {
        statusManager.removePresenceTemplateListener(messageListListener);
    }

    @Override
    public List<PresenceMessage> getMessages() {
        // Example: with three templates of which one reports isBadRequest true, the result holds
        // the two built-in entries followed by that one template.
        List<PresenceMessage> items = new ArrayList<>(defaultItems.length + messages.size());
        items.addAll(Arrays.asList(defaultItems));
        for (PresenceTemplate template : messages) {
            if (!template.isBadRequest()) {
                continue; // not OOO, skip it
            }
            items.add(PresenceMessage.fromRemote(template));
        }
        return items;
    }

    @Override
    public void bindModel(Void data) {}

    @Override
    public void disableOoo() {
        if (view != null) {
            view.showProgress();
        }
        // Clears the presence through the manager; saveCallback then hides progress and closes the
        // view.
        statusManager.resetPresence(saveCallback);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(PresenceView v) {
        view = v;
        // Each attach issues a new presence query whose reply goes to statusQueryCallback.
        statusManager.getUserPresence(account, statusQueryCallback);
    }

    @Override
    public void delete(final PresenceMessage message) {
        // Only the first matching template is removed; with no match the list is unchanged and
        // still sent.
        Iterator<PresenceTemplate> sequence = messages.iterator();
        while (sequence.hasNext()) {
            PresenceTemplate t = sequence.next();
            if (!message.matches(t)) {
                continue;
            }
            sequence.remove();
            break;
        }
        if (view != null) {
            view.showProgress();
        }
        // The whole list, already without the removed entry, replaces the manager's templates.
        statusManager.setPresenceTemplates(messages, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.hideProgress();
                    view.updateMessages();
                }
            }

            @Override
            public void onError(int errorCode, String message2) {
                Log.e(logTag, "delete OOO message(title={}, content={}) failed, code={}, msg={}",
                        message.title, message.content, errorCode, message2);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode);
                }
            }
        });
    }

    @Override
    public void save(long start, long end, PresenceMessage message) {
        if (view != null) {
            view.showProgress();
        }
        // Sends the chosen period with the message's index and content; the title is not passed.
        statusManager.updatePresence(start, end, message.index, message.content, saveCallback);
    }
}
