/*
 * Adds edit operations for the signed-in user's own profile on top of the read-only user view.
 * Both operations go to one BinderService that the constructor obtains from InteractorFactory.
 * Results come back through the given ApiCallback, with service error codes mapped to SDK codes
 * and messages by ErrorCodeUtils.
 */
package com.belrazo.sdk.common.impl;

import android.graphics.Bitmap;

import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

public class MyProfileImpl extends UserImpl implements MyProfile {

    private final static String TAG = MyProfileImpl.class.getSimpleName();

    /**
     * Made once in the constructor and shared by both update methods for the life of this object.
     */
    private final BinderService myProfileInteractor;

    public MyProfileImpl(User2 userObject) {
        super(userObject);
        myProfileInteractor = InteractorFactory.getInstance().makeMyProfileInteractor();
    }

    @Override
    public void updateMyAvatar(Bitmap avatar, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "updateMyAvatar() called with: avatar = {}, apiCallback = {}", avatar, apiCallback);

        // The bitmap is saved three ways through BitmapUtils2. The results of saveImage,
        // saveSmallImage and saveMediumImage go to updateMember together, in that order, as image,
        // iconImage and tinyImage.
        if (avatar != null) {
            String image = BitmapUtils2.saveImage(avatar);
            String iconImage = BitmapUtils2.saveSmallImage(avatar);
            String tinyImage = BitmapUtils2.saveMediumImage(avatar);
            myProfileInteractor.updateMember(image, iconImage, tinyImage, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "updateMyAvatar: success");
                    apiCallback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateMyAvatar: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    int errorCodeSDK = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String errorMsgSDK = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeSDK);
                    apiCallback.onError(errorCodeSDK, errorMsgSDK);
                }
            });
        } else {
            // A null bitmap fails at once, with no service call, using SDK code 7 and the message
            // ErrorCodeUtils derives from it.
            Log.e(TAG, "updateMyAvatar: avatar is null!");
            int errorCodeSDK = 7;
            String errorMsgSDK = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeSDK);
            apiCallback.onError(errorCodeSDK, errorMsgSDK);
        }
    }

    @Override
    public void updateMyProfile(String firstName, String lastName, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "updateMyProfile() called with: firstName = {}, lastName = {}, apiCallback = {}", firstName, lastName, apiCallback);

        // Null names become empty strings, so updateUserInfo always receives non-null first and
        // last names. The third argument is always passed as null, which the success log describes
        // as an update without avatar.
        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }

        myProfileInteractor.updateUserInfo(firstName, lastName, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateMyProfile: success without avatar");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateMyProfile: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                int errorCodeSDK = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errorMsgSDK = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeSDK);
                apiCallback.onError(errorCodeSDK, errorMsgSDK);
            }
        });
    }
}
