/*
 * An immutable, parcelable SDK view of a User2. The constructor copies identity, name, contact,
 * presence and large-avatar fields once, and the getters return those snapshots. equals and
 * hashCode delegate to the wrapped User2. fetchAvatar answers from the cached avatar URL when it
 * has one and otherwise defers to MethodWrapper. getSharedChats uses a per-call interactor to list
 * the chats shared with this user. Parcelling keeps only the user's id and object id; CREATOR
 * rebuilds a User2 from them and reruns the constructor.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MeetListApi;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserImpl implements User {

    private static final String TAG = UserImpl.class.getSimpleName();

    /**
     * The wrapped entity. The other fields are copied from it at construction and do not follow
     * later changes to it.
     */
    private final User2 userObject;
    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final boolean myself;
    private final String email;
    private final String title;
    private final boolean online;
    private final String avatarUrl;

    public UserImpl(User2 userObject) {
        this.userObject = userObject;
        this.uniqueId = userObject.getUniqueId();
        this.orgId = userObject.getOrgId();
        this.firstName = userObject.getFirstName();
        this.lastName = userObject.getLastName();
        // The large avatar URL is resolved once here, and fetchAvatar uses it to skip the server
        // call.
        this.avatarUrl = AvatarUtils.getLargeAvatar(userObject);
        this.myself = userObject.isMyself();
        this.email = userObject.getEmail();
        this.title = userObject.getTitle();
        this.online = userObject.isOnline();
    }

    @Override
    public void fetchAvatar(ApiCallback<String> apiCallback) {
        // A null or empty URL sends the request to MethodWrapper.fetchAvatar instead. That call
        // gets the user's object id in its orgId parameter, plus the user id, and the caller then
        // receives the small-avatar path from AvatarUtils.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Log.i(TAG, "fetchAvatar(), fetch avatar directly.");
            apiCallback.onCompleted(avatarUrl);
        } else {
            Log.i(TAG, "fetchAvatar(), fetch avatar from server.");
            MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getId(), apiCallback);
        }
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public void getSharedChats(final ApiCallback<List<Chat>> apiCallback) {
        Log.i(TAG, "getSharedChats() called with callback = {}", apiCallback);

        // Connecting with getUserObject() ties the interactor to this user's User2. The loaded
        // binders are then those the member-profile interactor returns for that user.
        final MeetListApi interactor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        // The interactor is connected per call and cleaned up on both success and error.
        interactor.connect(SdkHolder.getSdk(), getUserObject());
        interactor.loadMeets(new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> response) {
                // The response is dereferenced for the log, so onCompleted relies on a non-null
                // list.
                Log.i(TAG, "getSharedChats() done with result size = {}", response.size());
                interactor.cleanup();
                List<Chat> chatList = new ArrayList<>();
                for (UserBinder userBinder : response) {
                    // Null entries and meets are skipped, so for example a response of two chats
                    // and one meet yields a list of two ChatImpl objects, in load order.
                    if (userBinder != null && !userBinder.isMeet()) {
                        chatList.add(new ChatImpl(userBinder));
                    }
                }
                apiCallback.onCompleted(chatList);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getSharedChats() called failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                interactor.cleanup();
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String finalErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, finalErrorMsg);
            }
        });
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isMyself() {
        return myself;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Hashes the wrapped User2, matching equals, which also compares the wrapped User2.
        // Hash-based collections therefore treat two instances over equal User2 objects as one.
        return userObject.hashCode();
    }

    public User2 getUserObject() {
        return userObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact runtime class must match, so a UserImpl never equals a MyProfileImpl, even
        // over the same User2.
        if (o == null || getClass() != o.getClass()) return false;

        UserImpl user = (UserImpl) o;

        return userObject.equals(user.userObject);
    }

    @Override
    public String toString() {
        return "User{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mOrgID='" + orgId + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mEmail='" + email + '\'' +
                ", mTitle='" + title + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mIsOnline='" + online + '\'' +
                ", isMyself='" + myself + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes getId, then getObjectId. createFromParcel reads them in that order; the second
        // string, held in a local named orgId, goes to setObjectId. Both sides must change
        // together.
        dest.writeString(userObject.getId());
        dest.writeString(userObject.getObjectId());
    }

    public static final Parcelable.Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String orgId = source.readString();

            User2 user = new User2();
            user.setEntityId(id);
            user.setObjectId(orgId);

            return new UserImpl(user);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
