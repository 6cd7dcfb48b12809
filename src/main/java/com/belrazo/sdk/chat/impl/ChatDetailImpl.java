/*
 * Implements ChatDetail for a single chat by routing each operation except cleanup through one
 * BinderApi interactor made by InteractorFactory. Each such operation first calls
 * UserBinderUtils.loadBinder with the chat's id, and the read or write happens only inside that
 * success callback, so results reach the caller through its ApiCallback rather than as return
 * values. Failures from the load or from the follow-up call are converted by ErrorCodeUtils into
 * an SDK code plus the message for that code. Problems found locally report fixed codes instead.
 * The two inviteMembers overloads share private helpers that apply an owner-only member-limit
 * check based on the UserBinder taken from the chat at construction.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.UserCapabilityManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one Chat, the interactor built for it and that chat's UserBinder. The anonymous callbacks
 * below close over these, so each instance serves the one chat it was built with.
 */
public class ChatDetailImpl implements ChatDetail {

    private static final String LOG_TAG = "ChatDetailImpl";
    /**
     * Supplies the id given to every loadBinder call, and isIndividualChat for the invite guard.
     */
    private final Chat chat;
    /**
     * Created once per instance. loadBinder is handed this interactor, and the success paths then
     * read state through its getBinder(), so those reads come after a completed load.
     */
    private final BinderApi binderInteractor;
    /**
     * Not final, and read only by the two invite helpers. It decides whether the owner-only
     * member-limit check runs; when it is null, that check is skipped.
     */
    private UserBinder userBinder;

    /**
     * The constructor function of ChatDetailImpl  class
     *
     * @param chat An chat (Group chat or individual chat.)  object
     */
    public ChatDetailImpl(Chat chat) {
        this.chat = chat;
        // A fresh interactor per instance, which cleanup releases.
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        // The cast means the Chat passed in must be a ChatImpl; any other implementation throws
        // ClassCastException here, before the object exists.
        userBinder = ((ChatImpl)chat).getUserBinder();
    }

    @Override
    public void cleanup() {
        // Guards against a null interactor from the factory before releasing it.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
    }

    @Override
    public void declineSignFile(final SignFile signFile, final String reason, final ApiCallback<Void> callback) {
        // signFile.getName() runs before any asynchronous work, so a null signFile throws here
        // instead of being reported through the callback.
        Log.i(LOG_TAG, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}", signFile.getName(), reason, callback);

        // Loads the chat's binder first; only a successful load leads to the decline call, and a
        // load failure skips it entirely.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "declineSignFile() loadBinder() success!");

                // The cast requires a SignFileImpl. The reason string is passed as the second
                // argument of declineSignatureFile on the signature file.
                binderInteractor.declineSignatureFile(((SignFileImpl)signFile).getSignatureFile(), reason, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "declineSignFile - onCompleted() called with: response = {}", response);
                        // The Void response is dropped and null is reported, as in the other write
                        // operations.
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                        // The raw code is converted first, and the message is then derived from
                        // the converted code, so the server's own message argument reaches only
                        // the log.
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);

                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed load means the signature file is never touched; the caller gets the
                // converted code and message.
                Log.e(LOG_TAG, "declineSignFile() loadBinder() failed, errorCode={}, message={}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void duplicateChat(final String newName, final ApiCallback<Chat> callback) {
        // Duplicates the chat under newName and hands back a new Chat wrapping the copy.
        Log.i(LOG_TAG, "duplicateChat() called with new new name = {}, callback = {}", newName, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "duplicateChat() loadBinder() success!");

                // Only the new name is passed, so the binder being copied is whatever the
                // interactor holds after loadBinder.
                binderInteractor.duplicateBinder(newName, new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        Log.i(LOG_TAG, "duplicateChat() duplicateBinder() success!");
                        // Both the parameter and this local shadow the fields of the same names.
                        // The result wraps the new UserBinder, while this instance stays bound to
                        // the original chat.
                        Chat chat = new ChatImpl(userBinder);
                        callback.onCompleted(chat);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}", errorCode, message);

                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                // A load failure means duplicateBinder is never called.
                Log.e(LOG_TAG, "duplicateChat() loadBinder() failed, errorCode={}, message={}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Resolves one user's access level by scanning the loaded member list. When no member matches,
     * or the matched member has none of the three flags set, the result is NONE.
     */
    public void getAccessTypeForUser(final User user, final ApiCallback<Chat.MemberAccessType> apiCallback) {
        Log.i(LOG_TAG, "getAccessTypeForUser() called with: user = {}, apiCallback = {}", user, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "getAccessTypeForUser() load success.");

                // Read from the interactor after the load succeeded, not from the binder argument.
                List<BoardMember> members = binderInteractor.getBinder().getMembers();

                // Default kept when the scan finds nothing, including when the member list is
                // empty.
                Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;

                for (BoardMember member : members) {
                    // InputValidator.isEqual compares both orgId and uniqueId. A member must match
                    // on both.
                    if (InputValidator.isEqual(member.getOrgId(), user.getOrgId())
                            && InputValidator.isEqual(member.getUniqueId(), user.getUniqueId())) {

                        // Flags are tested in this order and the first true one wins: restricted
                        // gives OWNER, limited gives EDITOR, full gives VIEWER. For example, a
                        // member with isRestrictedAccess false and isLimitedAccess true is
                        // reported as EDITOR, even if isFullAccess is also true.
                        if (member.isRestrictedAccess()) {
                            accessType = Chat.MemberAccessType.OWNER;
                        } else if (member.isLimitedAccess()) {
                            accessType = Chat.MemberAccessType.EDITOR;
                        } else if (member.isFullAccess()) {
                            accessType = Chat.MemberAccessType.VIEWER;
                        }

                        // Stops at the first member matching both ids, so a later duplicate entry
                        // cannot change the result.
                        break;
                    }
                }

                // Only the success path checks apiCallback for null; the load-failure path below
                // calls it without a check.
                if (apiCallback != null) {
                    apiCallback.onCompleted(accessType);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Reads the description from the loaded binder and performs no write.
     */
    @Override
    public void getChatDescription(final ApiCallback<String> callback) {
        Log.i(LOG_TAG, "getChatDescription() called with callback = {}", callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "getChatDescription() loadBinder() success!");

                // Whatever getDescription returns on the loaded binder, null included, is passed
                // straight to the caller.
                callback.onCompleted(binderInteractor.getBinder().getDescription());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "getChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Same shape as getChatDescription, reading the email address instead.
     */
    @Override
    public void getChatEmailAddress(final ApiCallback<String> callback) {
        Log.i(LOG_TAG, "getChatEmailAddress() called with callback = {}", callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "getChatEmailAddress() loadBinder() success!");
                // The address is read from the interactor's binder after the load, with no
                // conversion.
                callback.onCompleted(binderInteractor.getBinder().getEmailAddress());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "getChatEmailAddress() loadBinder() failed, errorCode={}, message={}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Lists the chat's members, wrapped for SDK callers.
     */
    @Override
    public void getMembers(final ApiCallback<List<ChatMember>> apiCallback) {
        Log.i(LOG_TAG, "getMembers() called with: apiCallback = {}", apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "getMembers() load success.");

                // Each BoardMember is wrapped one-for-one in a ChatMemberImpl, in list order. An
                // empty member list yields an empty list, not an error.
                List<BoardMember> boardMembers = binderInteractor.getBinder().getMembers();
                List<ChatMember> members = new ArrayList<ChatMember>();
                for (BoardMember member : boardMembers) {
                    ChatMember chatMember = new ChatMemberImpl(member);
                    members.add(chatMember);
                }
                Log.i(LOG_TAG, "getMembers() with size = {}", members.size());
                apiCallback.onCompleted(members);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                // A load failure is reported before any member is read, so callers never see a
                // partial list.
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "inviteMembers() load success.");

                // The load result itself is not used here. The helper works from the chat, the
                // UserBinder field and the interactor.
                inviteUsersWithOrgId(orgId, uniqueIds, apiCallback);

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Removes the member that matches both ids, after the binder has loaded.
     */
    @Override
    public void removeMember(final String uniqueId, final String orgId, final ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "removeMember() load success.");

                // The lookup runs over the freshly loaded member list, so a member added since
                // this object was built is still found.
                List<BoardMember> boardMembers = binderInteractor.getBinder().getMembers();
                BoardMember removeMember = null;
                for (BoardMember member : boardMembers) {
                    // String.equals is called on the arguments, so uniqueId and orgId must be
                    // non-null. The first member matching both ids is the one removed.
                    if (uniqueId.equals(member.getUniqueId()) && orgId.equals(member.getOrgId())) {
                        removeMember = member;
                        break;
                    }
                }

                // Only an exact match reaches the server.
                if (removeMember != null) {
                    binderInteractor.removeMember(removeMember, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(LOG_TAG, "removeMember: success");
                            apiCallback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "removeMember: onError() called with: errorCode = {}, message = {}", errorCode, message);
                            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                            apiCallback.onError(sdkErrorCode, sdkMessage);
                        }
                    });
                } else {
                    // When no member matches, the method reports code 7 with the message for that
                    // code and never calls the server.
                    Log.e(LOG_TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}", uniqueId, orgId);
                    String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
                    apiCallback.onError(7, sdkMessage);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Stores the caller's key/value tags on the chat under a fixed prefix.
     */
    @Override
    public void setTags(final Map<String, String> tags, final ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "setTags() load success.");

                // Builds a new map instead of changing the caller's, giving every key the "API_"
                // prefix. For example, {"color": "red"} is sent as {"API_color": "red"}. A null
                // key becomes "API_null" through string concatenation, and values are copied
                // unchanged.
                Map<String, String> keyValues = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    key = "API_" + key;
                    keyValues.put(key, value);
                }

                // All prefixed pairs go in one createUniqueTags call, so success or failure is
                // reported once for the whole map.
                binderInteractor.createUniqueTags(keyValues, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "setTags() createTags success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}", errorCode, message);

                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkMessage);

                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Uploads the file at filePath as the chat's cover image.
     */
    @Override
    public void updateChatCover(final String filePath, final ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "updateChatCover() called with new filePath = {}, callback = {}", filePath, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "updateChatCover() loadBinder() success!");

                // The path is passed with null as the second argument. Success reports null to the
                // caller.
                binderInteractor.uploadBinderCover(filePath, null, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "updateChatCover() updateChatCover() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "updateChatCover() updateChatCover() failed, errorCode={}, message={}", errorCode, message);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "updateChatCover() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Replaces the chat's description through the interactor.
     */
    @Override
    public void updateChatDescription(final String description, final ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "updateChatDescription() called with new description = {}, callback = {}", description, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "updateChatDescription() loadBinder() success!");

                binderInteractor.updateDescription(description, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "updateChatDescription() updateDescription() success!");

                        // response is typed Void, so this passes the same null as the other
                        // writes.
                        callback.onCompleted(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "updateChatDescription() updateDescription() failed, errorCode={}, message={}", errorCode, message);

                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "updateChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * The chat topic is stored as the binder's name, so updating it is a rename.
     */
    @Override
    public void updateChatTopic(final String topic, final ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "updateChatTopic() called with new topic = {}, callback = {}", topic, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "updateChatTopic() loadBinder() success!");

                // Issued only after a successful load; a rename failure is converted like the load
                // failure below.
                binderInteractor.renameBinder(topic, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "updateChatTopic() renameBinder() success!");

                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "updateChatTopic() renameBinder() failed, errorCode={}, message={}", errorCode, message);

                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "updateChatTopic() loadBinder() failed, errorCode={}, message={}", errorCode, message);

                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Changes a member's role to match the requested SDK access type.
     */
    @Override
    public void updateUserAccessType(final User user, final Chat.MemberAccessType type, final ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, type, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "updateUserAccessType() loadBinder() success!");

                // The freshly loaded member list is searched, not a cached one.
                List<BoardMember> members = binderInteractor.getBinder().getMembers();
                BoardMember targetUser = null;
                for (BoardMember member : members) {
                    // The member must match the user on both orgId and uniqueId through StringUtils.equals. The
                    // first hit is used.
                    if (StringUtils.equals(member.getOrgId(), user.getOrgId()) && StringUtils.equals(member.getUniqueId(), user.getUniqueId())) {
                        targetUser = member;
                        break;
                    }
                }
                // An unknown user is rejected here with code 7 and a fixed message, rather than
                // the converted message used elsewhere. No role change is sent.
                if (targetUser == null) {
                    Log.e(LOG_TAG, "updateUserAccessType() - the user is not found.");
                    callback.onError(7, "Some object related with the request is invalid");
                    return;
                }
                // The access type is mapped to a numeric role: OWNER 300, EDITOR 200, VIEWER 100.
                // NONE or any other constant leaves role at 0, which is still passed to
                // changeMemberRole. A null type makes the switch throw NullPointerException.
                int role = 0;
                switch(type) {
                    case OWNER:
                        role = 300;
                        break;
                    case EDITOR:
                        role = 200;
                        break;
                    case VIEWER:
                        role = 100;
                        break;

                }
                // Sends the change for the exact BoardMember found above, and reports null on
                // success.
                binderInteractor.changeMemberRole(targetUser, role, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "updateUserAccessType - onCompleted() called");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = " +
                                "{}", errorCode, message);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);

                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void inviteMembers(final List<User> users, final ApiCallback<Void> callback) {
        // Logs only the list size, with a null list shown as 0; the null case itself is rejected
        // in inviteWithUsers.
        Log.i(LOG_TAG, "inviteMembers called with user size = {}, callback = {}", users == null ? 0 : users.size(), callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.i(LOG_TAG, "inviteMembers() load success.");
                // The helper rejects a null or empty list, so those cases still pay for a binder
                // load first.
                inviteWithUsers(users, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Runs checks in order before any server call. An individual chat is refused with code 9, then
     * a null or empty uniqueIds list is refused with code 7. Each reports through apiCallback and
     * returns.
     */
    private void inviteUsersWithOrgId(String orgId, List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);

        if(chat.isIndividualChat()) {
            Log.e(LOG_TAG, "inviteUsersWithOrgId: can't invite member for individual chat");
            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(9);
            apiCallback.onError(9, sdkMessage);
            return;
        }
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            Log.e(LOG_TAG, "inviteUsersWithOrgId: no uniqueId specified.");
            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
            apiCallback.onError(7, sdkMessage);
            return;
        }
        // Final copies so that the anonymous callback below can capture them.
        final String finalOrgId = orgId;
        final List<String> finalUniqueIds = uniqueIds;
        // The invite goes ahead only from this callback's onCompleted. Its onError is converted
        // and passed on like any other failure, and no invite is sent.
        UserCapabilityManager.getInstance().logout(new Callback<Void>()
        {
            @Override
            public void onCompleted(Void response)
            {
                // The limit check runs only when this user is the owner of the chat's UserBinder.
                if(userBinder != null && userBinder.isOwner()) {
                    List<BoardMember> members = userBinder.getBoard().getMembers();
                    int cnt = 0;
                    // cnt looks only at members whose orgId differs from finalOrgId, adding one
                    // for each requested uniqueId that differs from that member's uniqueId. For
                    // example, three members in org "b", orgId "a" and uniqueIds [x, y] with no
                    // match give cnt = 3 * 2 = 6. Members in org "a" add nothing.
                    for(BoardMember member : members) {
                        if(!InputValidator.isEqual(finalOrgId, member.getOrgId())) {
                            for(String uniqueId : finalUniqueIds) {
                                if(!InputValidator.isEqual(uniqueId, member.getUniqueId())) {
                                    cnt++;
                                }
                            }
                        }
                    }
                    // A maxUsers of zero or less skips the limit. Continuing the example, the test
                    // is maxUsers - 1 < 6 + 2: a limit of 10 gives 9 < 8, which is false, so the
                    // invite goes ahead, while a limit of 8 gives 7 < 8 and ends with code 4.
                    long maxUsers = UsageLimits.getBoardUsersMax();
                    if (maxUsers > 0 && maxUsers - 1 < cnt + finalUniqueIds.size())
                    {
                        Log.e(LOG_TAG, "inviteUsersWithOrgId: exceeded max user limit");
                        String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        apiCallback.onError(4, errMsg);
                        return;
                    }
                }

                InviteesVO inviteesVO = new InviteesVO();

                // TextUtils.isEmpty is true for both null and "". So only a non-empty orgId sends
                // the ids under that org in a one-entry map; otherwise the plain uniqueIds list is
                // set.
                if (!TextUtils.isEmpty(finalOrgId))
                {
                    HashMap<String, List<String>> p_ids             = new HashMap<>();
                    p_ids.put(finalOrgId, finalUniqueIds);

                    inviteesVO.setExtraIds(p_ids);
                }
                else
                    inviteesVO.setUniqueIds(finalUniqueIds);

                // Sent with 200, the same number updateUserAccessType uses for EDITOR, then null
                // and two true flags. The success response is dropped and null is reported.
                binderInteractor.inviteMembersDirectly(inviteesVO, 200, null, true, true, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "inviteUsersWithOrgId success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        // Invite failures use the same conversion as load failures, so the caller
                        // cannot tell which step failed from the code alone.
                        apiCallback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message)
            {
                Log.e(LOG_TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Rejects a null or empty list with code 7 before any asynchronous call.
     */
    private void inviteWithUsers(final List<User> users, final ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "inviteWithUsers called with user size = {}, callback = {}", users == null ? 0 : users.size(), apiCallback);

        if (users == null || users.size() == 0) {
            Log.e(LOG_TAG, "inviteWithUsers invite members can not be null or empty!");
            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
            apiCallback.onError(7, sdkMessage);
            return;
        }

        // Same gate as in inviteUsersWithOrgId: the invite runs only from this callback's
        // onCompleted.
        UserCapabilityManager.getInstance().logout(new Callback<Void>()
        {
            @Override
            public void onCompleted(Void response)
            {
                // Owner-only limit check, as in inviteUsersWithOrgId. It is skipped when
                // userBinder is null.
                if(userBinder != null && userBinder.isOwner()) {
                    List<BoardMember> members = userBinder.getBoard().getMembers();
                    int cnt = 0;
                    // cnt counts user-member pairs in which both orgId and uniqueId differ. For
                    // example, two users checked against three members, none sharing either id,
                    // give cnt = 6. A member that shares only its orgId with a user is not counted
                    // for that user.
                    for(User user : users) {
                        for(BoardMember member : members) {
                            if(!StringUtils.equals(user.getOrgId(), member.getOrgId()) && !StringUtils.equals(user.getUniqueId(), member.getUniqueId())) {
                                cnt++;
                            }
                        }
                    }
                    // With no positive limit, the check is skipped. Otherwise the example tests
                    // maxUsers - 1 < 6 + 2, so a limit of 8 fails with code 4 and a limit of 9
                    // passes, because 8 < 8 is false.
                    long maxUsers = UsageLimits.getBoardUsersMax();
                    if (maxUsers > 0 && maxUsers - 1 < cnt + users.size())
                    {
                        Log.e(LOG_TAG, "inviteWithUsers: exceeded max user limit");
                        String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        apiCallback.onError(4, errMsg);
                        return;
                    }
                }

                // Groups uniqueIds by orgId, keeping the order in which they first appear in
                // users. For example, users (o1, a), (o1, b), (o2, c) give {o1: [a, b], o2: [c]}.
                // A repeated user is added twice, and a null orgId is accepted as a HashMap key.
                Map<String, List<String>> p_ids = new HashMap<String, List<String>>();
                for (User user : users) {
                    String orgId = user.getOrgId();
                    String uniqueId = user.getUniqueId();

                    if (p_ids.keySet().contains(orgId)) {
                        p_ids.get(orgId).add(uniqueId);
                    } else {
                        List<String> uniqueIdList = new ArrayList<String>();
                        uniqueIdList.add(uniqueId);
                        p_ids.put(orgId, uniqueIdList);
                    }
                }
                // Every user is sent through setExtraIds, even when the list has only one entry;
                // setUniqueIds is not used on this path.
                InviteesVO inviteesVO = new InviteesVO();
                inviteesVO.setExtraIds(p_ids);
                // Same call and arguments as the orgId path, with 200 and the same two flags; only
                // the invitee grouping differs.
                binderInteractor.inviteMembersDirectly(inviteesVO, 200, null, true, true, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(LOG_TAG, "inviteWithUsers success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message)
            {
                // A failure before the invite is converted and reported; neither the limit check
                // nor the invite runs.
                Log.e(LOG_TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }
}
