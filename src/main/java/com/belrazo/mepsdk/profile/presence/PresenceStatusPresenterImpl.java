/*
 * Drives the status list by pairing its own template handling with a profile presence presenter
 * that it creates and forwards each lifecycle call to. Items are three built-in statuses followed
 * by the manager's templates that do not report isBadRequest, kept current by a template listener
 * that refreshes the view. Setting or deleting a status shows progress and sends the change to the
 * PresenceManager, and on error the view gets showError.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.PresenceManager.PresenceTemplate;
import com.belrazo.core.PresenceManager.PresenceTemplateListener;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.profile.ProfileDetailPresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class PresenceStatusPresenterImpl implements PresenceStatusPresenter {
    private static final String logTag = "l";

    private final ProfileDetailPresenter profilePresenter;
    private final PresenceManager statusManager;

    /**
     * Three built-in statuses, placed first by getItems.
     */
    private final PresenceMessage[] defaultItems = {
            PresenceMessage.createStatus(0),
            PresenceMessage.createStatus(1),
            PresenceMessage.createStatus(2)
    };
    private List<PresenceTemplate> statuses = new ArrayList<>();

    private PresenceStatusView view;

    /**
     * Presence status list listener
     */
    private final PresenceTemplateListener statusListener = new PresenceTemplateListener() {
        @Override
        public void onTemplatesChanged(List<PresenceTemplate> data) {
            statuses.clear();
            statuses.addAll(data);
            if (view != null) {
                view.refreshList();
            }
        }
    };

    PresenceStatusPresenterImpl(OrgMember m) {
        // Owned here; bindModel, attachView, detachView and cleanup are each passed on to it.
        profilePresenter = new com.belrazo.mepsdk.profile.PresencePresenter(m);
        statusManager = SessionManager.getInstance().getConnectionHandler();
        // This listener is removed in cleanup.
        statusManager.addPresenceTemplateListener(statusListener);
        statuses.addAll(statusManager.getPresenceTemplates());
    }

    @Override
    public void deleteStatus(final PresenceMessage message) {
        // Removes only the first matching template, then sends the remaining list as the full
        // replacement.
        Iterator<PresenceTemplate> sequence = statuses.iterator();
        while (sequence.hasNext()) {
            PresenceTemplate s = sequence.next();
            if (!message.matches(s)) {
                continue;
            }
            sequence.remove();
            break;
        }
        if (view != null) {
            view.showProgress();
        }
        statusManager.setPresenceTemplates(statuses, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String m) {
                Log.e(logTag, "delete status(status={}, title={}, content={}) failed, code={}, "
                        + "msg={}", message.status, message.title, message.content, errorCode, m);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        statusManager.removePresenceTemplateListener(statusListener);
        profilePresenter.cleanup();
    }

    @Override
    public List<PresenceMessage> getItems() {
        List<PresenceMessage> items = new ArrayList<>(defaultItems.length + statuses.size());
        items.addAll(Arrays.asList(defaultItems));
        // Templates with isBadRequest true are the ones the out-of-office presenter lists, so they
        // are left out here.
        for (PresenceTemplate s : statuses) {
            if (s.isBadRequest()) {
                continue; // for status, skip OOO
            }
            items.add(PresenceMessage.fromRemote(s));
        }
        return items;
    }

    @Override
    public void bindModel(Void data) {
        profilePresenter.bindModel(null);
    }

    @Override
    public void detachView() {
        view = null;
        profilePresenter.detachView();
    }

    @Override
    public void attachView(PresenceStatusView v) {
        this.view = v;
        // Refreshed at once so the list shows the templates copied in the constructor before any
        // change notice arrives.
        this.view.refreshList();
        // The same view is handed on, since PresenceStatusView extends ProfileDetailView.
        profilePresenter.attachView(v);
    }

    @Override
    public void updateStatus(final PresenceMessage s) {
        // Custom statuses send empty title and content; others send their own text along with the
        // status code.
        boolean custom = s.isCustom();
        if (view != null) {
            view.showProgress();
        }
        statusManager.setPresence(s.status, custom ? "" : s.title, custom ? "" : s.content,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        Log.e("tester", "onCompleted=======");
                    }

                    @Override
                    public void onError(int errorCode, String m) {
                        Log.e(logTag, "set status(status={}) failed, code={}, msg={}", s, errorCode, m);
                        if (view != null) {
                            view.hideProgress();
                            view.showError(errorCode);
                        }
                    }
                });
    }
}
