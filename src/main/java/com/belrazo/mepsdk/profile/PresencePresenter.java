/*
 * Shows one user's presence on a ProfileDetailView. attachView makes a single server query whose
 * result goes to showPresence. For the signed-in user only, it also registers a listener that
 * pushes later presence changes to the same view. detachView and cleanup both remove that listener
 * and drop the view, so either one ends updates.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.model.entity.User2;

import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

/*
 * PresencePresenter
 */
public class PresencePresenter implements ProfileDetailPresenter {

    private static final String TAG = "l";

    private final User2 user;                                               // The user whose presence status is queried
    /**
     * Typed as the core PresenceManager but obtained from the session's connection handler; the
     * callback and listener below receive the binder-service PresenceData type.
     */
    private final com.belrazo.core.PresenceManager presenceManager;

    private ProfileDetailView view;

    public PresencePresenter(User2 user) {
        this.user = user;
        this.presenceManager = SessionManager.getInstance().getConnectionHandler();
    }

    @Override
    public void cleanup() {
        presenceManager.removeUserPresenceListener(presenceListener);
        view = null;
    }

    /**
     * The view is assigned before the query, so a result that arrives at once still finds it. The
     * query runs on every attach, so re-attaching refreshes the presence.
     */
    @Override
    public void attachView(ProfileDetailView view) {
        this.view = view;

        // Query user presence status
        presenceManager.getUserPresence(user, presenceCallback);

        // Other users' presence is queried only once per attach and is not pushed afterwards.
        if (user.isMyself()) {
            // Observe current user's presence
            presenceManager.addUserPresenceListener(presenceListener);
        }
    }

    @Override
    public void bindModel(Void aVoid) {
        // Do nothing at this time
    }

    @Override
    public void detachView() {
        presenceManager.removeUserPresenceListener(presenceListener);
        view = null;
    }

    /**
     * Instance field initialisers run before the constructor body, so this callback already exists
     * when attachView uses it, even though it is declared further down.
     */
    private final Callback<PresenceManager.PresenceData> presenceCallback = new Callback<PresenceManager
            .PresenceData>() {
        @Override
        public void onCompleted(PresenceManager.PresenceData presenceData) {
            if (view != null) {
                view.showPresence(presenceData);
            }
        }

        // On failure the view is left unchanged; the error is only logged.
        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.d(TAG, "query user(id={}) presence status failed, code={}, msg={}", user, errorCode, errorMsg);
        }
    };

    private final com.belrazo.core.PresenceManager.UserPresenceListener presenceListener = new com.belrazo.core.PresenceManager.UserPresenceListener() {
        @Override
        public void onUserPresenceChanged(PresenceManager.PresenceData presenceData) {
            if (view != null) {
                view.showPresence(presenceData);
            }
        }
    };
}
