package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The chats of the signed-in user.
 */
public interface ChatRepo extends BaseRepo<Chat> {

    void fetchChats(ApiCallback<List<Chat>> callback);
}
