package com.belrazo.mepsdk.invitation.link;

import android.text.TextUtils;

import com.belrazo.binder.service.AppConfigInteractorImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.util.Log;

/**
 * Builds the invitation message with the user's invite link: the link carries the user's token
 * and takes the universal form when the web app is enabled.
 */
class InviteLinkPresenterImpl implements InviteLinkPresenter {
    private static final String TAG = "InviteLinkPresenter";
    static final int OPTION_EMAIL = 0;
    static final int OPTION_PHONE = 1;

    private InviteLinkView view;
    private boolean internal;
    private String inviteUrl;

    @Override
    public void bindModel(Boolean isInternal) {
        internal = isInternal != null && isInternal;
    }

    @Override
    public void attachView(InviteLinkView view) {
        this.view = view;
        view.setPrivateMeeting(isPrivateMeeting());
        view.setOptionEnabled(OPTION_EMAIL, isEmailEnabled());
        view.setOptionEnabled(OPTION_PHONE, isPhoneEnabled());
        String token = MyProfileInteractorImpl.getInstance().getSettings().getQrToken();
        if (TextUtils.isEmpty(token)) {
            MyProfileInteractorImpl.getInstance().fetchOrgId(new Callback<String>() {
                @Override
                public void onCompleted(String fetchedToken) {
                    buildLink(fetchedToken);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    onLinkFailed(errorCode, errorMsg);
                }
            });
        } else {
            buildLink(token);
        }
    }

    private void buildLink(final String token) {
        AppConfigInteractorImpl config = new AppConfigInteractorImpl();
        config.checkExists(config.getSessionId(), new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean webAppEnabled) {
                inviteUrl = GroupInviteLinkHandler.buildInviteUrl(token, Boolean.TRUE.equals(webAppEnabled));
                if (view != null) {
                    view.setInviteMessage(BinderSdkController.getLocalizedString(
                            R.string.Welcome_Thank_you_for_accepting_my_invitation) + "\n" + inviteUrl);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                onLinkFailed(errorCode, errorMsg);
            }
        });
    }

    private void onLinkFailed(int errorCode, String errorMsg) {
        Log.w(TAG, "invite link failed: errorCode={}, message={}", errorCode, errorMsg);
        if (view != null) {
            view.showError();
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

    /**
     * Nothing can be sent before the link is there.
     */
    @Override
    public void onSendClicked() {
        if (inviteUrl == null && view != null) {
            view.showError();
        }
    }

    @Override
    public void onSkipClicked() {
        Log.i(TAG, "onSkipClicked");
    }

    @Override
    public boolean isEmailEnabled() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isEmailInviteAllowed();
    }

    @Override
    public boolean isPhoneEnabled() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
    }

    /**
     * An internal user's link is for the organization's own people.
     */
    @Override
    public boolean isPrivateMeeting() {
        return internal;
    }

    @Override
    public String getTitle() {
        return BinderSdkController.getLocalizedString(internal ? R.string.mep_invite_internal_title : R.string.mep_invite_client_title);
    }

    @Override
    public String getSubtitle() {
        return BinderSdkController.getLocalizedString(R.string.mep_invite_link_subtitle);
    }
}
