/*
 * Drives the business card screen from a token and an optional contact stage. attachView renders
 * at once, choosing the user card when a stage exists and the invalid-link page otherwise; connect
 * then either runs the group invite flow when the client is linked or sends the user to
 * onboarding. Every asynchronous result is forwarded only while a view is attached, so results
 * after detachView or cleanup are dropped.
 */
package com.belrazo.mepwl.invitation;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;

final class BusinessCardPresenterImpl implements BusinessCardPresenter {

    /**
     * Null until attachView and again after detachView or cleanup.
     */
    private BusinessCardView view;
    private final String token;
    private final Stage contact;

    BusinessCardPresenterImpl(final String token, final Stage contact) {
        this.token = token;
        this.contact = contact;
    }

    @Override
    public void attachView(BusinessCardView businessCardView) {
        this.view = businessCardView;
        if (contact != null) {
            businessCardView.showUserCard(contact, token);
        } else {
            businessCardView.showInvalidLink();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void connect() {
        if (MEPClient.isLinked()) {
            // Invite results map to view actions: an existing binder opens its chat, a new contact
            // joins, a known contact opens; a self-invite is ignored.
            GroupInviteLinkHandler.handleInvite(token, new GroupInviteLinkHandler.GroupInviteView() {
                @Override
                public void showBinder(String binderId) {
                    if (view != null) {
                        view.finishWithSession(binderId);
                    }
                }

                @Override
                public void showNewContact(UserRelation relation) {
                    if (view != null) {
                        view.joinBinder(relation);
                    }
                }

                @Override
                public void hideProgress() {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void showProgress() {
                    if (view != null) {
                        view.showProgress();
                    }
                }

                @Override
                public void showContact(UserRelation contact) {
                    if (view != null) {
                        view.openBinder(contact);
                    }
                }

                @Override
                public void showError(int error) {
                    if (view != null) {
                        view.showErrorDialog(error);
                    }
                }

                @Override
                public void showSelfInvite() {
                }
            });
        } else {
            // Without an attached view the unlinked path does nothing, not even an error.
            if (view != null) {
                if (contact != null) {
                    view.openOnboarding(token);
                } else {
                    GroupManager groupManager = SessionManager.getInstance().getBinderStore();
                    GroupEntity groupEntity = groupManager.getCurrentGroup();
                    // With no stage, onboarding uses the current group's default config id instead
                    // of the token; an empty id becomes error -1, which the fragment shows as an
                    // unexpected error.
                    String configId = groupEntity.getDefaultOrgRmConfig();
                    if (TextUtils.isEmpty(configId)) {
                        view.showErrorDialog(-1);
                    } else {
                        view.openOnboarding(configId);
                    }
                }
            }
        }
    }

    @Override
    public void bindModel(Void aVoid) {
    }
}
