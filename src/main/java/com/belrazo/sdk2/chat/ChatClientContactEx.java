/*
 * Declares an asynchronous lookup of a single user by identifier type and value, answered through
 * a callback.
 */
package com.belrazo.sdk2.chat;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

public interface ChatClientContactEx {
    void getContactWithUniqueId(String idType, String id, ApiCallback<User> callback);
}
