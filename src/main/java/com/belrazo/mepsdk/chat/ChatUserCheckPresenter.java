/*
 * Presenter for the check-and-invite step of starting a chat. init records the board's UserBinder,
 * builds a Binder2 carrying only its board id, and looks up the matching UserRelation for relation
 * binders. attachView then subscribes to the binder and reports it to the view once an
 * online-state change arrives. startConversation acts only for social type 0. Without realName it
 * resends the channel invitation at once; with realName it first looks the contact up by email (or
 * phone when the email is empty), and shows a found member or else saves the address on the
 * relation and resends the invitation.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;

import java.util.List;

public class ChatUserCheckPresenter implements ChatPresenter {
    /**
     * Shared tag for every log call in this presenter.
     */
    private final static String TAG = "v";
    /**
     * Set by init; attachView and startConversation dereference it, so init must run before either
     * of them.
     */
    private UserBinder binder;
    private BinderApi dataLoader;
    private RelationManager chatCreator;
    private BoardRelationCache chatManager;

    private ChatCheckView chatView;

    /**
     * Carries only the board id copied in init, and is handed to the view with chatRoom when the
     * binder reports an online change.
     */
    private Binder2 binderInfo;
    /**
     * Stays null unless the binder is a relation; createChat and inviteUser pass it on as is.
     */
    private UserRelation chatRoom;

    /**
     * Resends the channel invitation to the given email and/or phone number.
     */
    private void createChat(final String email, final String phoneNumber) {
        // Only two booleans reach the manager, each true when its address is non-empty, e.g.
        // inviteUser("", "555") from the phone path sends false, true; the addresses themselves
        // travel through the earlier update in inviteUser.
        chatCreator.resendInvitationForChannel(chatRoom,
                !StringUtil.isNullOrEmpty(email), !StringUtil.isNullOrEmpty(phoneNumber), new Callback<String>() {
            @Override
            public void onCompleted(String uuid) {
                if (chatView != null)
                    chatView.onInvitationSent(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (chatView != null)
                    chatView.showError(errorCode);
            }
        });
    }

    /**
     * Invite user to the board.
     */
    private void inviteUser(final String email, final String phoneNumber) {
        // Saves the email and phone on the relation first and resends the invitation only when
        // that save succeeds, so a failed save shows an error and sends nothing; the path not in
        // use is passed as "".
        SessionManager.getInstance().getBinderStore().updateUserEmailOrPhoneNum(chatRoom, email, true, phoneNumber, true, new Callback<Void>() {

            @Override
            public void onCompleted(Void arg0) {
                createChat(email, phoneNumber);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (chatView != null)
                    chatView.showError(errorCode);
            }
        });
    }

    /**
     * A null email returns without any callback, so the view gets neither a found user nor an
     * error.
     */
    public void checkEmail(final String email) {
        Log.d(TAG, "checkEmail(), email={}", email);
        if (email == null) {
            return;
        }
        // A found member is shown to the view; a null result or any lookup error falls through to
        // inviting by email alone.
        new GroupRepositoryImpl().fetchByKey(email, new Callback<Stage>() {
            @Override
            public void onCompleted(Stage bizGroupMember) {
                Log.i(TAG, "checkEmail() onCompleted, bizGroupMember={}", bizGroupMember);
                if (bizGroupMember != null) {
                    if (chatView != null)
                        chatView.onEmailUserFound(bizGroupMember);
                } else {
                    inviteUser(email, "");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG, "checkEmail() onError, errorCode={}, message={}", errorCode, errorMessage);
                // A failed lookup is treated the same as "no such member" and still sends the
                // invitation.
                inviteUser(email, "");
            }
        });
    }

    /**
     * Mirrors checkEmail for phone numbers: a null number returns silently; not found or error
     * invites by phone alone.
     */
    public void checkPhoneNumber(final String phoneNumber) {
        Log.d(TAG, "checkPhoneNumber(), phoneNumber={}", phoneNumber);
        if (phoneNumber == null) {
            return;
        }
        new GroupRepositoryImpl().fetchByToken(phoneNumber, new Callback<Stage>() {
            @Override
            public void onCompleted(Stage bizGroupMember) {
                Log.i(TAG, "checkPhoneNumber() onCompleted, bizGroupMember={}", bizGroupMember);
                if (bizGroupMember != null) {
                    if (chatView != null)
                        chatView.onPhoneUserFound(bizGroupMember);
                } else {
                    inviteUser("", phoneNumber);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG, "checkPhoneNumber() onError, errorCode={}, message={}", errorCode, errorMessage);
                inviteUser("", phoneNumber);
            }
        });
    }


    @Override
    public boolean isChatAllowed() {
        // Reads the current group's flag on every call, so a change to the group shows up without
        // re-initialising.
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isChatAllowed();
    }

    @Override
    public boolean isConversationEnabled() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isConversationEnabled();
    }

    /**
     * Both managers are nulled after release; attachView uses dataLoader, so init has to run again
     * before the presenter is reused.
     */
    @Override
    public void cleanup() {
        if (chatCreator != null) {
            chatCreator.cleanup();
            chatCreator = null;
        }

        if (dataLoader != null) {
            dataLoader.cleanup();
            dataLoader = null;
        }
    }

    @Override
    public void init(UserBinder userBinder) {
        binder = userBinder;
        dataLoader = new BinderServiceImpl();
        binderInfo = new Binder2();
        binderInfo.setObjectId(binder.getBoardId());

        chatCreator = new RelationManager();
        // Registers the SDK on the manager that createChat later uses to resend invitations.
        chatCreator.setSdkListener(SdkHolder.getSdk(), null);
        chatManager = SessionManager.getInstance().getBoardRelationCache();
        // Only relation binders have a cached relation to find; for others chatRoom keeps its
        // previous value.
        if(binder.isRelation()) {
            chatRoom = chatManager.findRelationForBoard(binder);
        }
    }


    @Override
    public void attachView(ChatCheckView chatView) {
        this.chatView = chatView;

        // Progress stays up until the first onOnlineChanged callback hides it.
        if (chatView != null)
            chatView.showProgress();

        // Of all these listener callbacks, only onOnlineChanged does any work; the rest are empty.
        dataLoader.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onCleared() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate update) {
            }

            @Override
            public void onPageProgress(BoardMember boardPage, long currentProgress) {
            }

            @Override
            public void onSynced() {
            }

            @Override
            public void onCompleted2() {
            }

            @Override
            public void onDeclined() {
            }

            @Override
            public void onError2(int error, String message) {
            }

            @Override
            public void onWarning(int status, String reason) {
            }

            @Override
            public void onFailed(int status, String reason) {
            }

            // Any online change, true or false, delivers the binder info and hides progress; it
            // runs again on each later change.
            @Override
            public void onOnlineChanged(boolean b) {
                if (ChatUserCheckPresenter.this.chatView != null) {
                    ChatUserCheckPresenter.this.chatView.onBinderLoaded(binderInfo, chatRoom);
                    ChatUserCheckPresenter.this.chatView.hideProgress();
                }
            }

            @Override
            public void onPagesAdded2(List<BoardMember> pages) {
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> pages) {
            }

            @Override
            public void onPagesChanged(List<BoardMember> pages) {
            }
        });

        // Subscribing after the listener is set lets the earliest callbacks reach it.
        dataLoader.subscribeUserBinder(binder, null);
    }

    @Override
    public void detachView() {
        // Requests already in flight keep running; their callbacks skip the view while it is null.
        chatView = null;
    }

    /**
     * A non-empty email always wins, and realName is not used here; with both fields empty, a null
     * phone returns silently and "" is looked up as a phone number.
     */
    public void checkUser(boolean realName, String email, String phoneNumber) {
        if (!StringUtil.isNullOrEmpty(email)) {
            checkEmail(email);
        } else {
            checkPhoneNumber(phoneNumber);
        }
    }

    @Override
    public void startConversation(boolean realName, String email, String phoneNumber) {
        // For any social type other than 0, the call does nothing, with no feedback to the view.
        if (binder.getSocialType() == 0) {
            if(!realName) {
                createChat(email, phoneNumber);
            } else {
                checkUser(realName, email, phoneNumber);
            }
        }
    }
}
