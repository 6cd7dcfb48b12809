/*
 * Defines the user-profile view contract, a sort order for binders shared with the shown user, and
 * an abstract presenter that drives the screen. bindModel binds the presenter to a user: it opens
 * the data sources and resolves any relation or private conversation. attachView then shows the
 * profile. Invitee events from the repository trigger loading of the common binders, which are
 * sorted and passed to the view. The call and chat actions use the related binder or relation when
 * one was found. cleanup releases the listeners and data sources that bindModel opened.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MeetListApi;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.SharedBinderFetcher;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.ClientDelegate;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.domain.CreatePrivateChat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface UserProfileContract {
    interface UserProfileView extends BaseView {

        void showMeetLoading();

        void showMeetError();

        void showBinders(List<UserBinder> binders);

        void onMeetStarted(User2 user);

        void showUserInfo(User2 object);

        void onRelationRemoved();
    }

    /**
     * Sorts binders into three groups, each newest first by last feed timestamp: conversations and
     * relations of social type 0 come first, then relations of any other social type, then
     * everything else. Example: two conversations with timestamps 100 and 200 compare as 1, so the
     * one at 200 comes first; a conversation compared with a social-type relation returns -1 from
     * the fourth branch.
     */
    Comparator<UserBinder> USER_COMPARATOR = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder o1, UserBinder o2) {
            if (o1.isRelation() && o1.getSocialType() != 0
                    && o2.isRelation() && o2.getSocialType() != 0) {
                return Long.compare(o2.getLastFeedTimestamp(), o1.getLastFeedTimestamp());
            } else if ((o1.isConversation() && o2.isRelation() && o2.getSocialType() == 0)
                    || (o1.isRelation() && o1.getSocialType() == 0 && o2.isConversation())) {
                return Long.compare(o2.getLastFeedTimestamp(), o1.getLastFeedTimestamp());
            } else if ((o1.isRelation() && o1.getSocialType() == 0 && o2.isRelation() &&
                    o2.getSocialType() == 0) || (o1.isConversation() && o2.isConversation())) {
                return Long.compare(o2.getLastFeedTimestamp(), o1.getLastFeedTimestamp());
            } else if (o1.isConversation() || (o1.isRelation() && o1.getSocialType() == 0)) {
                // Reached only when o1 is in the first group and o2 is not, so o1 goes ahead.
                return -1;
            } else if (o1.isConversation() || o1.isRelation() || o2.isConversation() || o2.isRelation()) {
                // Returns -1 when o1 is a relation and o2 is neither a conversation nor a social
                // type 0 relation, and 1 otherwise, so o1 sorts later.
                return (o1.isRelation() && !(o2.isConversation() || (o2.isRelation() && o2.getSocialType() == 0))) ? -1 : 1;
            } else {
                // Neither is a relation or a conversation, so plain newest-first order decides.
                return Long.compare(o2.getLastFeedTimestamp(), o1.getLastFeedTimestamp());
            }
        }
    };

    abstract class UserProfilePresenter implements Presenter<UserProfileView, User2>, InviteeRepository.InviteeListener {

        /**
         * Null while no view is attached; each callback checks it before use.
         */
        private UserProfileView iView;
        private User2 user;
        private UserRelation userRelation;
        /**
         * Binder used for calls. refreshRelation sets it from the relation's board or from the
         * private conversation, and leaves it unchanged when neither case applies.
         */
        private UserBinder relatedBinder;
        private MeetListApi interactor;
        private OrgMember selfEntity;
        private BinderService userManager;
        private BoardRelationCache userRelationManager;
        /**
         * Invitee repository whose load and update events drive loadCommonBinders.
         */
        private UserBoardRepository meetController;

        /**
         * Registered only for the signed-in user's own profile. Sync, close and load events redraw
         * the view with the account entity.
         */
        private final BinderService.BinderListener accountListener = new BinderService.BinderListener() {

            @Override
            public void onBinderRefreshed() {

            }

            @Override
            public void onBinderSynced() {
                if (iView != null) {
                    iView.showUserInfo(selfEntity);
                }
            }

            @Override
            public void onBinderReady() {

            }

            @Override
            public void onBinderClosed() {
                if (iView != null) {
                    iView.showUserInfo(selfEntity);
                }
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderUpdated(Binder2 binder2) {

            }

            @Override
            public void onBinderLoaded() {
                if (iView != null) {
                    iView.showUserInfo(selfEntity);
                }
            }
        };

        /**
         * Subscribed in refreshRelation when a relation is found; only deletion is acted on, by
         * telling the view the relation is gone.
         */
        private final BoardRelationCache.RelationListener relationListener = new BoardRelationCache.RelationListener() {
            @Override
            public void onRelationUpdated(UserRelation relation) {
            }

            @Override
            public void onRelationDeleted(UserRelation relation) {
                // A null relation is logged as an empty string, so the format argument is never
                // null.
                Log.i("UserProfile", "onRelationDeleted(), userRelation: {}", null == relation ? "" : relation.toString());
                if (iView != null) {
                    iView.onRelationRemoved();
                }
            }
        };

        /**
         * Chooses the binder a call would use. When exactly one of the signed-in account and the
         * shown user is internal, the link is a relation, so its board is used and its events are
         * subscribed. When both are internal, the private conversation between them is used. When
         * both are external, the fields are left unchanged.
         */
        private void refreshRelation() {
            User2 currentAccount = userManager.getSettings();
            if (currentAccount.isInternal() != user.isInternal()) {
                userRelation = userRelationManager.findRelation(user.getUserId());
                if (userRelation != null) {
                    relatedBinder = userRelationManager.findBoardForRelation(userRelation);
                    userRelationManager.subscribeRelationUpdated(userRelation, relationListener);
                }
            } else if (currentAccount.isInternal()) {
                relatedBinder = SessionManager.getInstance().getNotifier().findPrivateConversation(user.getUserId());
            }
        }

        private boolean canUseRelation() {
            // True only when both sides are internal and meetings are enabled; startMeet passes it
            // as the showDialog call option.
            return MyProfileInteractorImpl.getInstance().getSettings().isInternal() && user.isInternal() && SessionManager.getInstance().getSessionCallback().isMeetEnabled();
        }

        @Override
        public void bindModel(User2 user) {
            this.user = user;
            // The fetcher must exist before loadInvitees runs, because a load event can reach
            // loadCommonBinders, which throws when the fetcher is null.
            interactor = new SharedBinderFetcher();
            interactor.connect(SdkHolder.getSdk(), user);

            userManager = MyProfileInteractorImpl.getInstance();
            userRelationManager = SessionManager.getInstance().getBoardRelationCache();

            meetController = new UserBoardRepository();
            meetController.addListener(this);
            meetController.loadInvitees(true, null);
            if (user.isMyself()) {
                // The account listener applies to the own profile only; detachView and cleanup
                // remove it under the same check.
                userManager.addBinderListener(accountListener);
            }
            refreshRelation();

            // selfEntity is always the signed-in account, even when the profile belongs to another
            // user, and it is what showUserInfo receives for the own profile.
            selfEntity = MyProfileInteractorImpl.getInstance().getSettings();
        }

        @Override
        public void detachView() {
            if (user.isMyself()) {
                userManager.removeBinderListener(accountListener);
            }
            this.iView = null;
        }

        @Override
        public void attachView(UserProfileView view) {
            this.iView = view;
            // Requires bindModel to have run first, since user and selfEntity are read here; the
            // own profile shows the account entity instead of the bound user.
            iView.showUserInfo(user.isMyself() ? selfEntity : user);
        }

        @Override
        public void cleanup() {
            // Releases what bindModel opened. The fetcher and repository are set to null, so a
            // later loadCommonBinders fails fast instead of using a released fetcher.
            if (interactor != null) {
                interactor.cleanup();
                interactor = null;
            }
            if (user.isMyself()) {
                userManager.removeBinderListener(accountListener);
            }
            if (null != userRelation) {
                userRelationManager.unsubscribeRelationUpdated(userRelation, relationListener);
            }
            if (null != meetController) {
                meetController.cleanup();
                meetController = null;
            }
        }

        public void startMeet() {

            if (user == null) {
                Log.w("UserProfile", "startMeet: mUserObject is null!");
                return;
            }

            if (iView != null) {
                iView.showMeetLoading();
            }
            // Relations can change after binding, so they are looked up again before the call
            // options read relatedBinder.
            refreshRelation();
            AccountFeatures accountFeatures = SessionManager.getInstance().getSessionCallback();
            CallStarter.CallOptions callOptions = new CallStarter.CallOptions();
            callOptions.isGroupCall = accountFeatures.isGroupCallEnabled();
            callOptions.binder = relatedBinder;
            callOptions.showDialog = canUseRelation();
            LiveMeetManager.getInstance().startCall(null, new UserImpl(user), callOptions, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {
                    // The session is stored globally before the view is notified, so it is already
                    // in place when onMeetStarted runs.
                    CallSessionHolder.getInstance().setSession(callSession);
                    if (iView != null) {
                        iView.onMeetStarted(user);
                        iView.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (iView != null) {
                        iView.showMeetError();
                        iView.hideProgress();
                    }
                }

            });
        }

        public boolean isCallEnabled() {
            // Calls are offered when a related binder exists, or when meetings are enabled and
            // hasSocial is false.
            return relatedBinder != null || (SessionManager.getInstance().getSessionCallback().isMeetEnabled() && !user.hasSocial());
        }

        public boolean isChatAvailable() {
            return SessionManager.getInstance().getSessionCallback().isChatEnabled() && !user.hasSocial();
        }

        public void openChat() {

            if (null != iView) {
                iView.showProgress();
            }

            // Progress is hidden on both outcomes; on success the chat is opened by the binder id
            // the task returns.
            CreatePrivateChat task = new CreatePrivateChat(new ApiCallback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    if (null != iView) {
                        iView.hideProgress();
                    }
                    MEPClient.openChat(binderId, 0L, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (null != iView) {
                        iView.hideProgress();
                    }
                }
            });
            // When a relation exists, the channel is created from it; otherwise a private chat is
            // created with the user.
            if (null != userRelation) {
                task.createBelrazoChannel(userRelation);
            } else {
                task.execute(user);
            }
        }

        public boolean startCall() {
            // Passes the click to the host's chat callback when one is set. Returns false when
            // there is no callback or no user, so the caller can fall back.
            ClientDelegate.ChatUserCallback callback = ((MEPClientDelegate) MEPClient.getClientDelegate()).getChatCreator();
            if (callback != null && user != null) {
                Log.i("UserProfile", "Click call button: notify callback");
                callback.onChatUser(null, new UserImpl(user));
                return true;
            }
            return false;
        }

        @Override
        public void onInviteesLoaded2(List<UserBinder> inviteeList) {
            // On another user's profile, common binders load only if that user is a member of a
            // loaded binder; the own profile loads none.
            if (!user.isMyself()) {
                reloadIfMember(inviteeList);
            }
        }

        @Override
        public void onInviteesUpdated(List<UserBinder> inviteeList) {
            if (!user.isMyself()) {
                // An update reloads the common binders without the membership check.
                loadCommonBinders();
            }
        }

        @Override
        public void onInviteesRemoved2(List<UserBinder> inviteeList) {

        }

        private void reloadIfMember(List<UserBinder> inviteeList) {
            boolean isFound = false;
            // The labeled break exits both loops at the first matching member.
            out:
            for (UserBinder binder : inviteeList) {
                List<BoardMember> members2 = binder.getMembers();
                for (BoardMember member : members2) {
                    if (member.getUserId().equals(user.getUserId())) {
                        isFound = true;
                        break out;
                    }
                }
            }
            if (isFound) {
                loadCommonBinders();
            }
        }

        public void loadCommonBinders() {

            // Null before bindModel or after cleanup.
            if (interactor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }

            interactor.loadMeets(new Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> binders) {
                    Log.i("UserProfile", "onCompleted()");
                    // Sorts the received list in place with USER_COMPARATOR before showing it.
                    Collections.sort(binders, USER_COMPARATOR);
                    if (iView != null) {
                        iView.showBinders(binders);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w("UserProfile", "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (iView != null) {
                        // Null signals a failed load, so showBinders has to accept null.
                        iView.showBinders(null);
                    }
                }
            });
        }
    }
}
