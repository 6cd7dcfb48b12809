/*
 * Handles invitation registration links by decoding their token and choosing which screen the
 * callback shows. handle shows progress, waits for a connection, fetches the current group, then
 * decodes the token; every outcome hides progress before the callback shows a result. The decoded
 * stage and whether the client is linked decide between an invalid-link message, an existing-user
 * screen, a registration form, closing, or passing the URI on.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;
import android.text.TextUtils;

import app.link.core.LinkHandler;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.util.ConnectionWaiter;

/**
 * Handles links with action "register" and an invitation token.
 */
public final class RegisterLinkHandler extends LinkHandler {

    private final RegisterCallback callback;

    public RegisterLinkHandler(Uri uri, RegisterCallback callback) {
        super(uri);
        this.callback = callback;
    }

    @Override
    public void handle() {
        final String token = uri.getQueryParameter("token");

        final GroupManager groupManager = SessionManager.getInstance().getBinderStore();
        // Progress is shown here and hidden in each completion and error path below, so any new
        // branch must also call hideProgress.
        callback.showProgress();
        new ConnectionWaiter() {
            // Load the current group first, then decode the token.
            @Override
            protected void onConnected() {
                groupManager.fetchGroup(new Callback<GroupEntity>() {
                    @Override
                    public void onCompleted(GroupEntity entity) {
                        // group loaded. load profile stage
                        fetchProfile();
                    }

                    // A failed group fetch ends the flow with a generic error; the token is never
                    // decoded.
                    @Override
                    public void onError(int i, String s) {
                        callback.hideProgress();
                        callback.showError();
                    }
                });
            }

            private void fetchProfile() {

                MyProfileInteractorImpl.decodeInvitationToken(token, new Callback<Stage>() {
                    @Override
                    public void onCompleted(Stage entity) {
                        callback.hideProgress();
                        // A missing or disabled stage counts as an invalid link whether or not the
                        // client is linked.
                        if (entity == null || entity.isDisabled()) {
                            callback.showInvalidLink();
                        } else if (!MEPClient.isLinked()) {
                            if (entity.isCompleted()) {
                                // Completed stages go to the existing-user screen with the same
                                // token; the invitationToken argument is always null on this path.
                                callback.showExistingUser(token, entity, null);
                            } else {
                                // The invitee's email and name, and the token its invitation registers with.
                                callback.showRegisterForm(entity.getEmail(), entity.getName(), token);
                            }
                        } else {
                            // When linked, the user's own link just closes; any other link is
                            // passed on as the raw URI.
                            if (entity.isMyself()) {
                                // the link belongs to the current user
                                callback.close();
                            } else {
                                callback.showLink(uri);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Any decode failure, whatever its code, is shown as an invalid link
                        // rather than a generic error.
                        callback.hideProgress();
                        callback.showInvalidLink();
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean canHandle() {
        // The action must equal "register" exactly and the token must be non-empty; handle reads
        // the same token again.
        String action = uri.getQueryParameter("action");
        if (!"register".equals(action)) {
            return false;
        }
        String token = uri.getQueryParameter("token");
        return !TextUtils.isEmpty(token);
    }

    /**
     * showProgress, hideProgress, showError and close, used by handle, are not declared here, so
     * they come from LinkHandler.LinkView.
     */
    public interface RegisterCallback extends LinkHandler.LinkView {

        void showLink(Uri uri);

        void showExistingUser(String token, Stage entity, String invitationToken);

        void showRegisterForm(String email, String name, String token);

        void showInvalidLink();
    }

}
