/*
 * Finds or creates a one-to-one chat with a peer user and reports the chat's board id through the
 * ApiCallback. Both execute and createNonExistingChat first call loadExistingChat, which fills the
 * chat field from session caches; if that yields a chat, its board id is returned at once.
 * Otherwise execute picks one path in order: a local board when the local-chat flag is on, a
 * relation plus confirmation for bots, or an invitee-built board. createNonExistingChat goes
 * straight to the invitee path and can rename the new board.
 */
package com.belrazo.mepsdk.domain;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.EntityService;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.util.LocalBoardUtils;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CreatePrivateChat extends Interactor<User2, ApiCallback<String>> {

    /**
     * Relation cache taken from the session at construction; loadExistingChat uses it to map a
     * peer's user id to a relation and then to that relation's board.
     */
    private BoardRelationCache session;
    /**
     * Written by loadExistingChat; a non-null value means a chat already exists and its board id
     * is returned instead of creating one.
     */
    private UserBinder chat;
    private EntityService chatService;
    /**
     * Relation found for a peer whose internal flag differs from the current user's, set during
     * loadExistingChat.
     */
    private UserRelation relation;

    /**
     * The relation manager is bound to the SDK instance from SdkHolder before any call, because
     * the bot path calls createRelation and confirmRelation on it.
     */
    public CreatePrivateChat(ApiCallback<String> callback) {
        super(callback);
        this.session = SessionManager.getInstance().getBoardRelationCache();
        chatService = new RelationManager();
        chatService.setSdkListener(SdkHolder.getSdk(), null);
    }

    /**
     * Builds an invitee list of the peer plus the current user, rejects it with error 500 if it
     * has fewer than two entries, then asks the repository to create the board; on success it may
     * start a rename and reports the new board id.
     */
    private void startPrivateChat(User2 user, String text) {
        // create the private chat
        InviteesVO vo = new InviteesVO();
        String email = user.getEmail();
        String userId = user.getUserId();
        // The user id wins when present, and the email is used only when the id is empty, so at
        // most one of the two lists is filled.
        if (!TextUtils.isEmpty(userId)) {
            vo.setUserIds(new ArrayList<>());
            vo.getUserIds().add(userId);
        } else if (!TextUtils.isEmpty(email)) {
            vo.setEmails(new ArrayList<>());
            vo.getEmails().add(email);
        }
        BinderService profileService = MyProfileInteractorImpl.getInstance();
        String myEmail = profileService.getSettings().getEmail();
        String myUserId = profileService.getSettings().getUserId();

        // valid options?
        List<String> emails = vo.getEmails();
        // The current user's email is appended unless already listed. Example: peer "a@x" gives
        // ["a@x", myEmail], size 2, so the board is created; if the peer's email equals myEmail
        // the list stays at size 1 and error 500 is reported.
        if (emails != null && !emails.isEmpty()) {
            boolean found = false;
            for (String id : emails) {
                if (id.equals(myEmail)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                emails.add(myEmail);
            }
            // Checked after the append, so a peer who is the current user ends here rather than
            // producing a one-member chat.
            if (emails.size() <= 1) {
                Log.e(CreatePrivateChat.class.getSimpleName(), "Error startPrivateChat emails is less than one");
                if (callback != null) {
                    callback.onError(500, null);
                }
                return;
            }
        } else {
            // Same rule as the email branch, applied to user ids: append the current user's id
            // unless present, then require at least two ids.
            List<String> userIds = vo.getUserIds();
            boolean found = false;
            for (String id : userIds) {
                if (id.equals(myUserId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                userIds.add(myUserId);
            }
            if (userIds.size() <= 1) {
                Log.e(CreatePrivateChat.class.getSimpleName(), "Error startPrivateChat user ids is less than one");
                if (callback != null) {
                    callback.onError(500, null);
                }
                return;
            }
        }

        UserBoardRepository repository = new UserBoardRepository();
        repository.addInvitee(vo, false, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                // Null, empty or whitespace-only text skips the rename; otherwise the trimmed text
                // becomes the board name.
                if (text != null && !TextUtils.isEmpty(text.trim())) {
                    BinderRepository2 boardService = new BoardFeedManager();
                    Binder2 board = new Binder2();
                    board.setObjectId(binder.getBoardId());
                    // The feed manager is bound to a Binder2 that carries only the new board id,
                    // so the rename targets that board.
                    boardService.setBinderListener(board, null);
                    // The rename result is only logged; the callback below fires without waiting
                    // for it, so the caller gets the board id even when the rename fails.
                    boardService.renameBinder(text.trim(), null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(CreatePrivateChat.class.getSimpleName(), "forwardTextMessage: success");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            Log.e(CreatePrivateChat.class.getSimpleName(), "forwardTextMessage: errorCode={}, message={}", code, msg);
                        }
                    });
                }

                if (callback != null) {
                    callback.onCompleted(binder.getBoardId());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    private void createLocalChat(User2 user) {
        // The local board's id string is passed to the caller unchanged, and errors keep their
        // code and message.
        LocalBoardUtils.createLocalBoard(user, new Callback<String>() {
            @Override
            public void onCompleted(String s) {
                if (callback != null) {
                    callback.onCompleted(s);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * A null user is logged and the method returns without invoking the callback.
     */
    private void createRelation(User2 user) {
        if (user == null) {
            Log.w(CreatePrivateChat.class.getSimpleName(), "createRelation: no peer user!");
            return;
        }
        if (chatService != null) {
            // The relation is built from the peer's first name, last name and email only; a null
            // relation on success counts as failure with code 500.
            chatService.createRelation(user.getFirstName(), user.getLastName(), user.getEmail(), null, null, new Callback<UserRelation>() {
                @Override
                public void onCompleted(UserRelation userRelation) {
                    Log.i(CreatePrivateChat.class.getSimpleName(), "createRelation: success");
                    if (userRelation != null) {
                        createBelrazoChannel(userRelation);
                    } else if (callback != null) {
                        callback.onError(500, null);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(CreatePrivateChat.class.getSimpleName(), "createRelation: errorCode={}, message={}", code, msg);
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });
        }
    }

    /**
     * The flag check comes before the bot check, so with local chat enabled a bot peer also gets a
     * local board rather than a relation.
     */
    @Override
    public void execute(User2 user) {
        loadExistingChat(user);
        if (chat != null) {
            if (callback != null) {
                callback.onCompleted(chat.getBoardId());
            }
        } else if (FlagManager.getInstance().isEnabled(R.bool.enable_local_chat)) {
            createLocalChat(user);
        } else if (user.isBot()) {
            createRelation(user);
        } else {
            startPrivateChat(user, null);
        }
    }

    /**
     * Skips the local-chat flag and the bot check, always creating through invitees, and passes
     * text so the new board can be renamed.
     */
    public void createNonExistingChat(User2 user,String text) {
        loadExistingChat(user);
        if (chat != null) {
            Log.i(CreatePrivateChat.class.getSimpleName(), "createNonExistingChat: existing");
            if (callback != null) {
                callback.onCompleted(chat.getBoardId());
            }
        } else {
            Log.i(CreatePrivateChat.class.getSimpleName(), "createNonExistingChat: create new");
            startPrivateChat(user, text);
        }
    }

    /**
     * Confirming the relation yields the board id of the new channel, which is forwarded to the
     * caller; errors are logged and forwarded with their code and message.
     */
    public void createBelrazoChannel(UserRelation relation) {
        if (chatService != null) {
            chatService.confirmRelation(relation, false, new Callback<String>() {
                @Override
                public void onCompleted(String boardId) {
                    Log.i(CreatePrivateChat.class.getSimpleName(), "createBelrazoChannel: chatID={}", boardId);
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(CreatePrivateChat.class.getSimpleName(), "createBelrazoChannel: errorCode={}, message={}", code, msg);
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Compares the internal flags of the current user and the peer. Both internal: the notifier's
     * private conversation with the peer's id is used. Both external: nothing is looked up and
     * chat is left as it was. Flags differ: the relation cache supplies the relation and then its
     * board.
     */
    private void loadExistingChat(User2 user) {
        User2 myUser = MyProfileInteractorImpl.getInstance().getSettings();
        boolean sameUser = (myUser.isInternal() == user.isInternal());
        if (sameUser) {
            if (myUser.isInternal()) {
                this.chat = SessionManager.getInstance().getNotifier().findPrivateConversation(user.getUserId());
            }
        } else {
            relation = session.findRelation(user.getUserId());
            if (relation != null) {
                chat = session.findBoardForRelation(relation);
            }
        }
    }
}
