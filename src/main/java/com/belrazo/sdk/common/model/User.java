package com.belrazo.sdk.common.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import java.util.List;

/**
 * A user as the SDK shows it.
 */
public interface User extends Parcelable {

    void fetchAvatar(ApiCallback<String> apiCallback);

    String getEmail();

    String getFirstName();

    String getLastName();

    String getOrgId();

    void getSharedChats(ApiCallback<List<Chat>> apiCallback);

    String getTitle();

    String getUniqueId();

    boolean isMyself();
}
