/*
 * Resolves group app links whose query has an action of signup or connect plus an rm id, and
 * reports the outcome through listener callbacks. perform checks isValid, then a signup link
 * decodes its token into the invited member, while a connect link carries no member.
 * resolveGroupMember fetches the Stage named by rm and branches to handleMemberLink or
 * handleEmailLink, which pick a screen from the login state and from whom the link targets. When
 * the current user may go on, handleInviteCode passes rm to the group invite flow.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;

import app.link.core.LinkHandler;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.util.Log;

public final class AppLinkGroupHandler extends LinkHandler {
    private static final String LOG_TAG = "e";

    private final AppLinkGroupListener listener;

    public AppLinkGroupHandler(Uri uri, AppLinkGroupListener listener) {
        super(uri);
        this.listener = listener;
    }

    /**
     * Signup path. Progress is hidden in both callbacks before branching. A null or deleted
     * member, or any error, ends in showInvalidLink rather than showUnrecognizedLink, so the
     * listener can show its invalid-link screen.
     */
    private void fetchUserByToken() {
        String token = linkUri.getQueryParameter("token");
        listener.showProgress();
        MyProfileInteractorImpl.decodeInvitationToken(token, new Callback<Stage>() {
            @Override
            public void onCompleted(Stage userVO) {
                listener.hideProgress();
                if (userVO == null || userVO.isDeleted()) {
                    listener.showInvalidLink();
                    return;
                }

                resolveGroupMember(userVO);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.hideProgress();
                listener.showInvalidLink();
            }
        });
    }

    @Override
    public boolean isValid() {
        String action = linkUri.getQueryParameter("action");
        String rm = linkUri.getQueryParameter("rm");
        if ("signup".equals(action)) {
            String token = linkUri.getQueryParameter("token");
            return !StringUtil.isNullOrEmpty(rm) && !StringUtil.isNullOrEmpty(token);
        }

        if ("connect".equals(action)) {
            String email = linkUri.getQueryParameter("email");
            return !StringUtil.isNullOrEmpty(rm) && !StringUtil.isNullOrEmpty(email);
        }

        return false;
    }

    public static boolean isSignupLink(Uri uri) {
        return "signup".equals(uri.getQueryParameter("action"));
    }

    @Override
    public void perform() {
        if (isValid()) {
            // isValid passed, so a non-signup link here is a connect link with an email.
            if (isSignupLink(linkUri)) {
                fetchUserByToken();
            } else {
                // email
                resolveGroupMember(null);
            }
        } else {
            listener.showUnrecognizedLink();
        }
    }

    /**
     * Signup decision. When logged out, a known user is sent to log in and a new one to the
     * register form, prefilled from the decoded member. When logged in, a link for someone else
     * goes to showLink. If the rm Stage is also the current user, the link just closes; otherwise
     * rm is used as an invite code.
     */
    private void handleMemberLink(Stage toUserVO, Stage fromUserVO) {
        String rm = linkUri.getQueryParameter("rm");
        String token = linkUri.getQueryParameter("token");
        if (!MEPClient.isLinked()) {
            if (toUserVO.isExistingUser()) {
                listener.showExistingUser(token, toUserVO, rm);
            } else {
                listener.showRegisterForm(toUserVO.getEmail(), toUserVO.getName(), token);
            }
        } else {
            if (!toUserVO.isMyself()) {
                listener.showLink(linkUri);
            } else if (fromUserVO.isMyself()) {
                listener.close();
            } else {
                handleInviteCode(rm);
            }
        }
    }

    /**
     * hasMember is captured before the async fetch so the callback knows which path started it. A
     * null Stage, a client Stage or a fetch error all end as showUnrecognizedLink.
     */
    private void resolveGroupMember(final Stage toUserVO) {
        listener.showProgress();
        String rm = linkUri.getQueryParameter("rm");
        final boolean hasMember = toUserVO != null;
        GroupRepositoryImpl groupInteractor = new GroupRepositoryImpl();
        groupInteractor.fetchById(rm, new Callback<Stage>() {
            @Override
            public void onCompleted(Stage fromUserVO) {
                listener.hideProgress();
                if (fromUserVO == null) {
                    listener.showUnrecognizedLink();
                } else if (fromUserVO.isClient()) {
                    Log.d(LOG_TAG, "handleLink failed, client link/QR code is NOT supported!");
                    listener.showUnrecognizedLink();
                } else if (hasMember) {
                    handleMemberLink(toUserVO, fromUserVO);
                } else {
                    handleEmailLink(fromUserVO);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(LOG_TAG, "handleLink failed, retrieve group member error[code={}, msg={}]", errorCode, errorMsg);
                listener.hideProgress();
                listener.showUnrecognizedLink();
            }
        });
    }

    private void handleEmailLink(Stage fromUserVo) {
        String rm = linkUri.getQueryParameter("rm");
        String email = linkUri.getQueryParameter("email");
        if (!MEPClient.isLinked()) {
            listener.showRegisterForm(email, null, rm);
        } else {
            // The link email must equal the current profile email exactly, case included, or the
            // already-logged-in flow is shown.
            if (!email.equals(MyProfileInteractorImpl.getInstance().getSettings().getEmail())) {
                listener.showLink(linkUri);
            } else if (fromUserVo == null || fromUserVo.isMyself()) {
                listener.close();
            } else {
                handleInviteCode(rm);
            }
        }
    }

    /**
     * Maps invite view callbacks onto the listener: a group id goes to onPendingEmail, new and
     * existing contacts go to onBinderOpened and onBinderJoined, and every error code goes to
     * showError.
     */
    private void handleInviteCode(String code) {
        GroupInviteLinkHandler.handleInvite(code, new GroupInviteLinkHandler.GroupInviteView() {
            @Override
            public void showBinder(String groupId) {
                listener.onPendingEmail(groupId);
            }

            @Override
            public void showNewContact(UserRelation userRelation) {
                listener.onBinderOpened(userRelation);
            }

            @Override
            public void showSelfInvite() {
                listener.close();
            }

            @Override
            public void hideProgress() {
                listener.hideProgress();
            }

            @Override
            public void showProgress() {
                listener.showProgress();
            }

            @Override
            public void showContact(UserRelation userRelation) {
                listener.onBinderJoined(userRelation);
            }

            @Override
            public void showError(int code) {
                listener.showError();
            }
        });
    }

    public static interface AppLinkGroupListener extends RegisterLinkHandler.RegisterCallback {
        void onPendingEmail(String email);

        void onBinderOpened(UserRelation userRelation);

        void onBinderJoined(UserRelation userRelation);

        @Override
        void showInvalidLink();
    }
}
