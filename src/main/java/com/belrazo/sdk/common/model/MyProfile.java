package com.belrazo.sdk.common.model;

import android.graphics.Bitmap;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The signed-in user, who can change their own name and avatar.
 */
public interface MyProfile extends User {

    void updateMyAvatar(Bitmap avatar, ApiCallback<Void> apiCallback);

    void updateMyProfile(String firstName, String lastName, ApiCallback<Void> apiCallback);
}
