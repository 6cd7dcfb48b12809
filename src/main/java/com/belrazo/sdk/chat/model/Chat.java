package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import java.util.Map;

/**
 * A conversation as the SDK shows it: its topic, category, counts and members.
 */
public interface Chat extends Parcelable {

    enum MemberStatus {
        INVITED, MEMBER
    }

    enum MemberAccessType {
        NONE, OWNER, EDITOR, VIEWER
    }

    String getTopic();

    Category getCategory();

    long getLastFeedTimeStamp();

    int getUnreadFeedCount();

    boolean isIndividualChat();

    User getOwner();

    long getCreatedTime();

    long getSignFilesCount();

    long getMyTurnSignFilesCount();

    User getLastFeedMember();

    String getLastFeedContent();

    int getOpenTodosCount();

    int getAssignToMeTodosCount();

    boolean isFavorite();

    boolean isMute();

    boolean isAccepted();

    void markAsFavorite(boolean isFavorite, ApiCallback<Void> apiCallback);

    void markAsRead(ApiCallback<Void> apiCallback);

    void moveToCategory(Category category, ApiCallback<Void> apiCallback);

    void fetchCover(ApiCallback<String> apiCallback);

    Map<String, String> getTags();

    ChatDetail getChatDetail();

    ChatMember getIndividualPeerMember();

    String getId();

    void setMute(boolean mute, ApiCallback<Void> callback);

    int getTotalTodosCount();
}
