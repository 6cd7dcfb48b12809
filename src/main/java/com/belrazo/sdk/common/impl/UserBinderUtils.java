/*
 * Static helpers for the signed-in user's binders. Two of them look up binders through the
 * user-binders interactor and return directly, with whatever their callbacks added. One tests
 * whether a binder is a project conversation. loadBinder subscribes to a binder through a
 * BinderApi listener. queryMeetByMeetId finds a meet's binder. The callback-based helpers report
 * service errors as SDK codes and messages mapped by ErrorCodeUtils.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contain common methods for user binders.
 *
 */
public class UserBinderUtils {

    /**
     * Collects what loadInvitees reports into a new list and returns that list. A null response or
     * an error adds nothing, so an empty list is returned in those cases rather than null.
     */
    public static List<UserBinder> getAllUserBinders() {
        final List<UserBinder> binders = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().loadInvitees(false, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                if (response != null) {
                    binders.addAll(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // do nothing
            }
        });

        return binders;
    }

    /**
     * Returns the first binder the lookup added, or null if nothing was added, as after an error.
     * A null binder reported on success is added too, and is returned as null.
     */
    public static UserBinder getUserBinder(String ubId) {
        final List<UserBinder> result = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(ubId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                result.add(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // do nothing
            }
        });

        if (result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * A binder counts as a project conversation only when it is none of a self, direct, social or
     * service conversation and not a channel. For example, a channel is never a project
     * conversation. userBinder must be non-null.
     */
    public static boolean isProjectConversation(UserBinder userBinder) {
        return !userBinder.isSelfConversation()
                && !userBinder.isDirectConversation()
                && !userBinder.isSocialConversation()
                && !userBinder.isServiceConversation()
                && !userBinder.isChannel();
    }

    /**
     * Sets the listener before calling subscribeBinder, so it is in place when subscription events
     * arrive. Only two events reach the caller: onOnlineChanged reports completion and onFailed
     * reports a mapped error. All other events are ignored.
     */
    public static void loadBinder(final BinderApi binderApi, String userBinderId, final ApiCallback<Binder2> apiCallback) {
        binderApi.setBinderListener(new BinderApi.BinderListener() {

            @Override
            public void onCleared() {

            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onSynced() {

            }

            @Override
            public void onOnlineChanged(boolean online) {
                // Completion is reported with binderApi.getBinder() whatever the online flag is. A
                // null apiCallback silences this report and the failure report alike.
                if (apiCallback != null) {
                    apiCallback.onCompleted(binderApi.getBinder());
                }
            }

            @Override
            public void onDeclined() {

            }

            public void onRefreshed() {

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (apiCallback != null) {
                    int errorCodeSDK = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String errorMsgSDK = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeSDK);
                    apiCallback.onError(errorCodeSDK, errorMsgSDK);
                }
            }

            @Override
            public void onWarning(int errorCode, String errorMessage) {

            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onError2(int errorCode, String errorMessage) {

            }

            @Override
            public void onPagesAdded2(List<BoardMember> pages) {

            }

            @Override
            public void onPagesRemoved2(List<BoardMember> pages) {

            }

            @Override
            public void onPagesChanged(List<BoardMember> pages) {

            }

            @Override
            public void onPageProgress(BoardMember pageImpl, long currentProgress) {

            }

            @Override
            public void onReady() {

            }
        });
        binderApi.subscribeBinder(userBinderId, null);
    }

    /**
     * Looks up the meet's user binder by the meet id together with the current user's id from
     * SdkHolder. A successful result is passed on unchanged; errors are mapped to SDK codes and
     * messages first.
     */
    public static void queryMeetByMeetId(String meetId, final ApiCallback<UserBinder> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().loadInvitee(meetId, SdkHolder.getSdk().getUserId(), new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                callback.onCompleted(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String finalErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, finalErrorMsg);
            }
        });
    }
}
