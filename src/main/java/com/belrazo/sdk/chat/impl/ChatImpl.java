/*
 * Wraps one UserBinder as an SDK chat: the constructor copies the binder's values into final
 * fields once, so later getters return that snapshot and not live values. Each action method hands
 * the binder to an interactor or to the binder itself and adapts the reply to an ApiCallback.
 * Every error path maps the code through ErrorCodeUtils and builds the message from the converted
 * code. fetchCover chains several lookups with fallbacks down to a bundled image. Parceling keeps
 * only two ids and rebuilds a fresh binder, and equality and hashing go by the binder alone.
 */
package com.belrazo.sdk.chat.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.KeyValue2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatImpl implements Chat {
    private static final String logTag = Chat.class.getSimpleName();
    private final UserBinder binder;
    private final String chatId;
    private final boolean individualChat;
    private final String topic;
    private final boolean isOwner;
    private final long lastFeedTimeStamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final User lastFeedMember;
    private final List<User> latestUpdatedMembers;
    private final Category category;
    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;
    private final boolean favorite;
    private final boolean mute;
    private final boolean external;
    private final boolean accepted;
    private final User owner;
    private final long createdTime;
    private final long signFilesCount;
    private final long myTurnSignFilesCount;
    private final ChatMember individualPeerMember;

    /**
     * All fields are read here in one pass, so a ChatImpl never reflects changes made to the
     * binder after construction.
     */
    public ChatImpl(UserBinder binder) {
        this.binder = binder;
        this.chatId = binder.getBoardId();
        this.individualChat = binder.isConversation();
        this.topic = ConversationUtils.getConversationName(binder);
        this.isOwner = binder.isOwner();
        // A last-feed timestamp of zero or less falls back to the creation time; for example, a
        // timestamp of 0 and a creation time of 1000 give 1000.
        this.lastFeedTimeStamp = binder.getLastFeedTimestamp() <= 0L ? binder.getCreatedTime() : binder.getLastFeedTimestamp();
        this.unreadFeedCount = binder.getUnreadFeedCount();
        this.lastFeedContent = FeedMessageText.getFeedItemText(binder);
        this.lastFeedMember = DataMapper.getLastFeedMember(binder);
        this.latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(binder);
        this.category = DataMapper.getCategory(binder);
        this.totalTodosCount = binder.getTotalTodos();
        this.openTodosCount = binder.getTotalOpenTodos();
        // Unlike the other counters, this one is read from the board returned by the binder.
        this.assignToMeTodosCount = binder.getBoard().getAssignToMeTodoCount();
        this.favorite = binder.isFavorite();
        // Any notification level other than 0 counts as muted.
        this.mute = binder.getPushNotificationLevel() != 0;
        this.external = binder.isExternal();
        // Only status 0 counts as accepted.
        this.accepted = (binder.getStatus() == 0);
        this.owner = new UserImpl(binder.getOwner());
        this.createdTime = binder.getCreatedTime();
        this.signFilesCount = binder.getBoardTotalSignatures();
        this.myTurnSignFilesCount = binder.getUserBoardWaitingSignatures();
        // This runs last because findIndividualPeerMember reads the binder field, which must
        // already be assigned.
        this.individualPeerMember = findIndividualPeerMember();
    }

    /**
     * Returns the first member that is not myself, but only for a conversation with exactly two
     * members. It returns null for any other chat, for a null or empty member list, or when every
     * listed member is myself.
     */
    private ChatMember findIndividualPeerMember() {
        if (!binder.isConversation() || binder.getTotalMembers() != 2) {
            return null;
        }

        List<BoardMember> members = binder.getBoard().getMembers();
        if (members == null || members.isEmpty()) {
            return null;
        }

        for (BoardMember member : members) {
            if (!member.isMyself()) {
                return new ChatMemberImpl(member);
            }
        }

        return null;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public void markAsFavorite(final boolean isFavorite, final ApiCallback<Void> apiCallback) {
        // The callback is called on both paths without a null check, so a non-null apiCallback is
        // required.
        Log.i(logTag, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", isFavorite, apiCallback);
        // Favoriting is carried out through setInviteeEnabled on the user-binders interactor, with
        // the flag passed unchanged.
        InteractorFactory.getInstance().makeUserBindersInteractor().setInviteeEnabled(getUserBinder(), isFavorite, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "markAsFavorite() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "markAsFavorite: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                // The message comes from the converted SDK code, not from the original
                // errorMessage, which is only logged.
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, message);
            }
        });
    }

    @Override
    public void markAsRead(final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "markAsRead() called with: apiCallback = {}", apiCallback);
        // Clearing the badge is done by the binder itself. The cached unreadFeedCount in this
        // object is not changed.
        getUserBinder().clearUnreadBadge(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "markAsRead: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMessage = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, errMessage);
            }
        });
    }

    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> apiCallback) {
        // category is dereferenced here, so it must not be null.
        Log.i(logTag, "moveChatTo() called with chat = {}, category = {},  callback = {}", getTopic(), category.getName(), apiCallback);
        // The cast means only CategoryImpl instances are accepted; any other Category
        // implementation throws ClassCastException.
        Category2 userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().attachItem(getUserBinder(), userCategory, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "moveToCategory() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "moveToCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, message);
            }
        });
    }


    /**
     * Resolves a cover path asynchronously: the peer's medium avatar for a two-member
     * conversation, otherwise the binder's own cover. An empty result then falls back to the app
     * default cover, and finally to a locally written image.
     */
    @Override
    public void fetchCover(final ApiCallback<String> apiCallback) {
        Log.i(logTag, "fetchCover() called with: apiCallback = {}", apiCallback);
        EntityBase.EntityCallback callback = new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String s, final String coverPath) {
                Log.i(logTag, "fetchCover() completed with result = {}", coverPath);
                // An empty path does not count as a failure; it starts the default-cover lookup
                // instead of completing right away.
                if (TextUtils.isEmpty(coverPath)) {
                    AppConfig.getInstance().fetchDefaultCover(new EntityBase.EntityCallback() {
                        @Override
                        public void onCompleted(String s, String s2) {
                            // If the app default cover is also empty, the bundled drawable is
                            // written to the cache and its path is used.
                            String path = TextUtils.isEmpty(s2) ? getDefaultCoverPath() : s2;
                            apiCallback.onCompleted(path);
                        }

                        @Override
                        public void onProgress(String s, long done, long total) {
                        }

                        @Override
                        public void onError(String s, int errorCode, String errorMessage) {
                            // A failed default-cover lookup still completes successfully, passing
                            // on the original empty coverPath rather than an error.
                            apiCallback.onCompleted(coverPath);
                        }
                    });
                } else {
                    apiCallback.onCompleted(coverPath);
                }
            }

            @Override
            public void onProgress(String s, long done, long total) {
            }

            @Override
            public void onError(String s, int errorCode, String errorMessage) {
                // Only a failure of the first lookup reaches apiCallback.onError; failures of the
                // default-cover fallback never do.
                Log.e(logTag, "fetchCover() failed with errorCode = {}, error message = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, message);
            }
        };

        // Uses the same two-member test as findIndividualPeerMember. If no member other than
        // myself is found, the binder's own cover is used instead.
        if (getUserBinder().isConversation() && getUserBinder().getTotalMembers() == 2) {
            Log.i(logTag, "fetchCover() for 1-1 chat with 2 members");
            boolean peerFound = false;
            // Only the first member who is not myself is used; the loop breaks after starting that
            // avatar load.
            for (User2 user2 : getUserBinder().getBoard().getMembers()) {
                if (!user2.isMyself()) {
                    AvatarUtils.loadMediumAvatar(user2, callback);
                    peerFound = true;
                    break;
                }
            }
            if (!peerFound) {
                getUserBinder().uploadCoverPath(callback);
            }
        } else {
            Log.i(logTag, "fetchCover() for 1-1 chat with 1 members or for chat");
            getUserBinder().uploadCoverPath(callback);
        }
    }

    /**
     * Writes the bundled default thumbnail as a PNG to the app cache directory once and reuses it.
     * If the file already exists, it is returned without decoding anything.
     */
    private String getDefaultCoverPath() {
        Context context = BinderSdkController.getAppContext();
        Resources res = context.getResources();
        String strIconPath = context.getCacheDir().getPath() + "/default_binder_cover.png";

        File outFile = new File(strIconPath);
        if (outFile.exists()) {
            return strIconPath;
        }

        Bitmap mIconBitmap = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            // PNG is lossless, so the quality argument of 100 is ignored by Bitmap.compress.
            mIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return strIconPath;
        } catch (FileNotFoundException e) {
            Log.e(logTag, e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Nothing to do
            }
        }

        // The same path is returned even when the file could not be opened for writing.
        return strIconPath;
    }

    /**
     * Builds a new map on each call from the binder's current tags, so it is not part of the
     * constructor snapshot.
     */
    @Override
    public Map<String, String> getTags() {
        Log.i(logTag, "getTags() called.");
        Map<String, String> map = new HashMap<>();
        List<KeyValue2> tags = binder.getTags();
        // Tags with a null key or value are skipped. After prefix stripping, keys can collide,
        // such as "API_x" and "x", and the later tag then overwrites the earlier one.
        for (KeyValue2 tag : tags) {
            try {
                String key = tag.getName();
                // Strip the "API_" prefix from the tag name
                if (key != null && key.startsWith("API_")) {
                    // Because startsWith was checked, indexOf returns 0 and the cut is at index 4;
                    // for example, "API_color" becomes "color".
                    key = key.substring(key.indexOf("API_") + 4);
                }
                String value = tag.getValue();
                if (key != null && value != null) {
                    map.put(key, value);
                }
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }
        }

        return map;
    }

    @Override
    public ChatDetail getChatDetail() {
        // A new ChatDetailImpl wrapping this chat is created on every call.
        return new ChatDetailImpl(this);
    }

    @Override
    public ChatMember getIndividualPeerMember() {
        return individualPeerMember;
    }

    @Override
    public String getId() {
        return chatId;
    }

    /**
     * Does the same as markAsFavorite, but passes the binder field directly instead of going
     * through getUserBinder.
     */
    public void setFavorite(boolean bFavorite, final ApiCallback<Void> callback) {
        Log.i(logTag, "setFavorite() called with favorite = {}, callback = {}.", bFavorite, callback);
        InteractorFactory.getInstance().makeUserBindersInteractor().setInviteeEnabled(binder, bFavorite, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "setFavorite() success!");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "setFavorite() success: errorCode = {}, message = {}", errorCode, message);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String strError = ErrorCodeUtils.convertToSDKErrorMessage(code);
                callback.onError(code, strError);
            }
        });
    }

    @Override
    public void setMute(boolean mute, final ApiCallback<Void> callback) {
        Log.i(logTag, "setMute() called with mute = {}, callback = {}.", mute, callback);
        // Muting is carried out through setInviteeHidden on the user-binders interactor. The
        // cached mute field stays as it was at construction.
        InteractorFactory.getInstance().makeUserBindersInteractor().setInviteeHidden(binder, mute, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "setMute() success!");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "setMute() success: errorCode = {}, message = {}", errorCode, message);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String strError = ErrorCodeUtils.convertToSDKErrorMessage(code);
                callback.onError(code, strError);
            }
        });
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public String toString() {
        // isOwner appears only in this string and has no getter in this class.
        return "Chat{" +
                "mId='" + chatId + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + isOwner +
                ", mLastFeedTimeStamp=" + lastFeedTimeStamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class is compared, so an instance of any subclass never equals a ChatImpl.
        if (o == null || o.getClass() != ChatImpl.class) {
            return false;
        }
        ChatImpl chat = (ChatImpl) o;
        // Equality ignores the snapshot fields, so two chats built from equal binders at different
        // times are equal; hashCode below matches this.
        return binder.equals(chat.binder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(binder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two ids are written, and createFromParcel reads them back in the same order:
        // binder id first, then object id.
        dest.writeString(binder.getId());
        dest.writeString(binder.getObjectId());
    }

    /**
     * A parceled chat is not restored from saved values: the constructor reruns against a new
     * UserBinder holding only the two ids.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            String userBinderId = source.readString();
            String boardId = source.readString();
            // Every other field of the rebuilt chat comes from whatever this bare UserBinder
            // reports, not from the chat that was parceled.
            UserBinder userBinder = new UserBinder();
            userBinder.setEntityId(userBinderId);
            userBinder.setObjectId(boardId);
            return new ChatImpl(userBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    public UserBinder getUserBinder() {
        return binder;
    }

}
