/*
 * Declares a view lifecycle of start, load and stop, where loading an invitation for a UserBinder
 * registers a Listener for login, login-done, accept, reject and dismiss events.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.UserBinder;

public interface InvitationView {
    void start();

    void loadInvitation(UserBinder ub, Listener listener);


    void stop();

    interface Listener {

        void onLogin();

        void onLoginDone();

        void onAccept(AudioComponentEntity audio);

        void onReject(AudioComponentEntity audio);

        void onDismiss();
    }
}
