package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import java.util.List;
import java.util.Map;

/**
 * The settings and members of one chat.
 */
public interface ChatDetail {

    void cleanup();

    void declineSignFile(SignFile signFile, String reason, ApiCallback<Void> callback);

    void duplicateChat(String newName, ApiCallback<Chat> callback);

    void getChatDescription(ApiCallback<String> callback);

    void getChatEmailAddress(ApiCallback<String> callback);

    void getMembers(ApiCallback<List<ChatMember>> apiCallback);

    void inviteMembers(String orgId, List<String> uniqueIds, ApiCallback<Void> apiCallback);

    void removeMember(String uniqueId, String orgId, ApiCallback<Void> apiCallback);

    void setTags(Map<String, String> tags, ApiCallback<Void> apiCallback);

    void updateChatCover(String filePath, ApiCallback<Void> callback);

    void updateChatDescription(String description, ApiCallback<Void> callback);

    void updateChatTopic(String topic, ApiCallback<Void> callback);

    void updateUserAccessType(User user, Chat.MemberAccessType type, ApiCallback<Void> callback);

    void inviteMembers(List<User> users, ApiCallback<Void> callback);
}
