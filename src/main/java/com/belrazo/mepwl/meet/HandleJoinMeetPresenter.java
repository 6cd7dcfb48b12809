/*
 * Drives the join-meeting screen: it resolves a domain to a group for display, and loads a
 * meeting's invitee binder by id, then reports the binder or an error state to the attached view.
 * For a linked client the binder is queried directly, and the current user's membership decides
 * whether a private meeting may be joined. Otherwise an anonymous connection is prepared and, once
 * meetSession connects, the binder is loaded using the fetched owner name. bindModel must run
 * before joinMeeting for the anonymous path, because it creates meetSession; destroy cancels and
 * drops both connection helpers.
 */
package com.belrazo.mepwl.meet;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class HandleJoinMeetPresenter extends BasePresenter<JoinMeetView, String>
        implements JoinMeetPresenter, ConnectionHelper.Callback {

    /**
     * Created lazily by ensureAnonymousSession with a callback that ignores every connection
     * event, so its failures never reach the view.
     */
    private ConnectionHelper anonymousSession;
    /**
     * Created in bindModel with this presenter as callback, so a failed connect reaches
     * onConnectResult and closes the view.
     */
    private ConnectionHelper meetSession;

    /**
     * One helper is reused across calls, but a fresh ResetTask is queued on every call, so wording
     * and member data are reset on each anonymous join attempt.
     */
    private void ensureAnonymousSession() {
        if (anonymousSession == null) {
            anonymousSession = new ConnectionHelper(new ConnectionHelper.Callback() {
                @Override
                public void onRetryStarted() {

                }

                @Override
                public void onConnectResult(boolean success) {
                }

                @Override
                public void onRetryCancelled() {

                }
            }, 10);
        }

        // always execute the reset task
        anonymousSession.runWhenConnected(new ResetTask(), null);
    }

    @Override
    public void attachView(JoinMeetView baseView) {
        super.attachView(baseView);
    }

    @Override
    public void destroy() {
        // After cancelling, both fields are set to null: meetSession stays null until bindModel
        // runs again, and ensureAnonymousSession would build a new helper.
        super.cleanup();
        if (anonymousSession != null) {
            anonymousSession.cancel();
            anonymousSession = null;
        }

        if (meetSession != null) {
            meetSession.cancel();
            meetSession = null;
        }
    }

    @Override
    public void bindModel(String unused) {
        // The argument is ignored; each call replaces meetSession with a new helper.
        meetSession = new ConnectionHelper(this, 10);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onConnectResult(boolean success) {
        // Only a failure is handled here, by hiding progress and closing the view; on success the
        // task queued with runWhenConnected carries the flow on.
        if (!success) {
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }
    }

    @Override
    public void connectToDomain(String domain) {
        Log.d("HandleJoinMeetPresenterImpl", "fetchGroupObject(), domain={}", domain);

        // A null or empty domain skips the network and shows the store's current group.
        if (StringUtil.isNullOrEmpty(domain)) {
            if (view != null) {
                view.onMeetingInfo(SessionManager.getInstance().getBinderStore().getCurrentGroup());
            }
        } else {
            String domainURL = domain;
            if (!domain.startsWith("http")) {
                domainURL = "https://" + domain;
            }

            SessionManager.getInstance().getBinderStore().retrieveGroup(domainURL, new Callback<GroupEntity>() {
                @Override
                public void onCompleted(GroupEntity group) {
                    Log.d("HandleJoinMeetPresenterImpl", "fetchGroupObject() onCompleted");
                    if (view != null) {
                        view.onMeetingInfo(group);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are only logged; the view gets no callback and keeps its current
                    // state.
                    Log.w("HandleJoinMeetPresenterImpl", "fetchGroupObject() onError, errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public boolean isInvalidDomain(String domainURL) {
        // Returns the mismatch check's result, passing null for both extra arguments.
        if (MEPClientInternal.isDomainMismatch(domainURL, null, null)) {
            return true;
        }
        return false;
    }

    /**
     * Linked-client path: looks up the binder by meetId through getInviteeByEmail.
     */
    private void queryMeetById(String meetId, final boolean isPrivateEnabled) {
        Log.i("HandleJoinMeetPresenterImpl", "queryMeetById: meetId = " + meetId);
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeByEmail(meetId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i("HandleJoinMeetPresenterImpl", "queryMeetById: onCompleted userBinder = " + userBinder);
                hideProgress();
                boolean isMember = isCurrentUserMember(userBinder);

                // A private meeting is refused unless the current user is a member; a non-private
                // one always proceeds, with isMember passed on as the view's isLinked flag.
                if(isPrivateEnabled && !isMember) {
                    if (view != null) {
                        view.showCannotJoin();
                    }
                } else {
                    onUserBinderReady(userBinder, isMember);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("HandleJoinMeetPresenterImpl", "queryMeetById: errCode {} errMsg {} ", errCode, errMsg);
                if (view != null) {
                    hideProgress();
                    // Progress is hidden only when a view is attached; with the private flag set,
                    // error code 2083 shows cannot-join, and any other error shows
                    // meeting-not-found.
                    if (isPrivateEnabled && errCode == 2083) {
                        view.showCannotJoin();
                    } else {
                        view.showMeetingNotFound();
                    }
                }
            }
        });
    }

    private boolean isCurrentUserMember(UserBinder userBinder) {
        User2 me = MyProfileInteractorImpl.getInstance().getSettings();
        // Missing profile settings count as not a member.
        return me == null ? false : containsUser(me, userBinder);
    }

    private boolean containsUser(User2 user, UserBinder userBinder) {
        if (userBinder == null) {
            return false;
        }
        if (user == null) {
            return false;
        }

        // Matches on user id only; a null id on the current user never matches any member.
        for (BoardMember member : userBinder.getMembers()) {
            String userId = user.getUserId();
            if (userId != null && userId.equals(member.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void joinMeeting(final String meetId, final boolean isPrivateMeetingEnabled) {
        Log.i("HandleJoinMeetPresenterImpl", "loadByMeetId: meetId={}, isPrivateMeetingEnabled={}", meetId, isPrivateMeetingEnabled);
        // A null or empty id returns silently, before progress is shown.
        if (StringUtil.isNullOrEmpty(meetId)) {
            return;
        }
        showProgress();

        if (MEPClient.isLinked()) {
            queryMeetById(meetId, isPrivateMeetingEnabled);
        } else {
            ensureAnonymousSession();
            // When bindModel has not run, or destroy has cleared meetSession, nothing is queued
            // and the progress shown above is never hidden.
            if (meetSession != null) {
                meetSession.runWhenConnected(new Interactor<String, Void>(null) {
                    @Override
                    public void execute(String unused) {
                        // The owner name returned here is the input loadInvitee needs, so the
                        // binder load waits on this call.
                        MyProfileInteractorImpl.getInstance().fetchOwner(new Callback<String>() {
                            @Override
                            public void onCompleted(String ownerName) {
                                InteractorFactory.getInstance().makeUserBindersInteractor().loadInvitee(meetId, ownerName, new Callback<UserBinder>() {
                                    @Override
                                    public void onCompleted(UserBinder userBinder) {
                                        Log.i("HandleJoinMeetPresenterImpl", "queryMeetAnonymous userBinder = ", userBinder);
                                        // Anonymous results are always reported with the linked
                                        // flag false.
                                        onUserBinderReady(userBinder, false);
                                    }

                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        // The code is converted first and the message is then
                                        // derived from the converted code; both are used for
                                        // logging only, and the view shows not-found whatever the
                                        // code.
                                        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                                        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                                        Log.e("HandleJoinMeetPresenterImpl", "queryMeetAnonymous errCode {} errMsg {} ", errCode, errMsg);

                                        hideProgress();
                                        if (view != null) {
                                            view.showMeetingNotFound();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.e("HandleJoinMeetPresenterImpl", "getAnonymousUser errCode {} errMsg {} ", errCode, errMsg);
                                // An owner lookup failure hides progress but sends the view no
                                // other signal.
                                hideProgress();
                            }
                        });
                    }
                }, null);
            }
        }
    }

    @Override
    public void onRetryStarted() {

    }

    @Override
    public void onRetryCancelled() {

    }

    /**
     * On the linked path progress was already hidden in queryMeetById, so hideProgress runs twice
     * there.
     */
    private void onUserBinderReady(UserBinder userBinder, boolean isLinked) {
        hideProgress();
        if (view != null) {
            view.onUserBinderLoaded(userBinder, isLinked);
        }
    }

    /**
     * Queued on anonymousSession: once it is connected, it resets branding wording and fetches
     * members, ignoring both the result and any error.
     */
    private class ResetTask extends Interactor<Void, Void> {

        public ResetTask() {
            super(null);
        }

        @Override
        public void execute(Void unused) {
            BrandingManager.getInstance().resetWording();

            MyProfileInteractorImpl.getInstance().fetchMembers(null, new Callback<GroupEntity>() {
                @Override
                public void onCompleted(GroupEntity group) {

                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }
}
