/*
 * Declares loading meets as UserBinder entries, connecting with an SDK client and a user, and
 * cleanup.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;

import java.util.List;

public interface MeetListApi {
    void loadMeets(Callback<List<UserBinder>> callback);
    void connect(BinderSdkApi sdkClient, User2 user2);
    void cleanup();
}
