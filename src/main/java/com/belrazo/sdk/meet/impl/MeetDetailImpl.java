/*
 * Edits an existing meet's agenda or topic in two asynchronous steps. The meet's binder is first
 * loaded by its board id through UserBinderUtils, and only when that succeeds is createInvite
 * called on the meets interactor with the one changed field set. The UserBinder returned by
 * createInvite is wrapped in a new MeetImpl for the caller, so the original Meet object is left as
 * it was. Both steps report failure through the same ErrorCodeUtils conversion. The Meet given to
 * the constructor must be a MeetImpl, since each update casts it to reach its UserBinder.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

public class MeetDetailImpl implements MeetDetail {
    private static final String logTag = MeetDetailImpl.class.getSimpleName();

    /**
     * Both interactors come from InteractorFactory once per instance and are shared by the two
     * update methods; being final, they are not cleared by cleanup.
     */
    private final InviteService meetsInteractor;
    private final BinderApi binderInteractor;
    private final Meet meet;

    public MeetDetailImpl(Meet meet) {
        this.meet = meet;
        meetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    }

    @Override
    public void cleanup() {
        // The fields are never reassigned, so these null checks only guard against the factory
        // having returned null.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
        }
    }

    @Override
    public void updateMeetAgenda(final String agenda,
                                 final ApiCallback<Meet> apiCallback) {
        Log.i(logTag, "updateMeetAgenda() called with: meetID = {}, new agenda = {}, " +
                "apiCallback = {}", meet.getID(), agenda, apiCallback);
        // Load the binder first, then create the invite.
        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBoardId(),
                new ApiCallback<Binder2>() {

                    // The loaded Binder2 is not read; the load only decides whether the invite is
                    // sent, and the auto-recording flag below is read from binderInteractor after
                    // it.
                    @Override
                    public void onCompleted(Binder2 result) {
                        Log.i(logTag, "updateMeetAgenda() loadBinder() success!");

                        MeetImpl meetImpl = (MeetImpl) meet;
                        // If the factory gave no meets interactor, this branch is skipped and
                        // apiCallback is never called, neither onCompleted nor onError.
                        if (meetsInteractor != null) {
                            // Argument example: for agenda "Q3 review" the call passes the meet's
                            // binder, a null topic, 0L twice, null, "Q3 review", the
                            // auto-recording flag, two nulls and the callback.
                            meetsInteractor.createInvite(meetImpl.getUserBinder(),
                                    null,
                                    0L,
                                    0L,
                                    null,
                                    agenda,
                                    binderInteractor.isAutoRecording(),
                                    null, null, new Callback<UserBinder>() {

                                        @Override
                                        public void onCompleted(UserBinder result) {
                                            Log.i(logTag, "updateMeetAgenda() success!");
                                            // The caller gets a new MeetImpl built from the
                                            // returned binder, so its topic, agenda and other
                                            // fields reflect that binder rather than the original
                                            // meet.
                                            apiCallback.onCompleted(new MeetImpl(result));
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            Log.e(logTag, "updateMeetAgenda() failed with " +
                                                    "errorCode = {}, error message = {}", errorCode,
                                                    errorMessage);
                                            // Conversion is two steps: raw code to SDK code, then
                                            // SDK code to message; the raw errorMessage appears
                                            // only in the log.
                                            int convertedErrorCode = ErrorCodeUtils
                                                    .convertToSDKErrorCode(errorCode);
                                            String convertedErrMsg = ErrorCodeUtils
                                                    .convertToSDKErrorMessage(convertedErrorCode);
                                            apiCallback.onError(convertedErrorCode, convertedErrMsg);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "updateMeetAgenda() loadBinder() failed, errorCode={}, " +
                                "message={}", errorCode, errorMessage);
                        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String convertedErrMsg = ErrorCodeUtils.convertToSDKErrorMessage
                                (convertedErrorCode);
                        apiCallback.onError(convertedErrorCode, convertedErrMsg);
                    }
                });
    }

    @Override
    public void updateMeetTopic(final String topic, final ApiCallback<Meet>
            apiCallback) {
        Log.i(logTag, "updateMeetTopic() called with: meetID = {}, new topic = {}, " +
                "apiCallback = {}", meet.getID(), topic, apiCallback);
        // Load the binder first, then create the invite.
        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBoardId(),
                new ApiCallback<Binder2>() {

                    @Override
                    public void onCompleted(Binder2 result) {
                        Log.i(logTag, "updateMeetTopic() loadBinder() success!");

                        MeetImpl meetImpl = (MeetImpl) meet;
                        // As in updateMeetAgenda, a null meets interactor means the caller's
                        // callback is never invoked.
                        if (meetsInteractor != null) {
                            // Mirror of the agenda invite with the topic in the second position
                            // and a null agenda; the 0L values, the nulls and the auto-recording
                            // flag are unchanged.
                            meetsInteractor.createInvite(meetImpl.getUserBinder(),
                                    topic,
                                    0L,
                                    0L,
                                    null,
                                    null,
                                    binderInteractor.isAutoRecording(),
                                    null, null, new Callback<UserBinder>() {

                                        @Override
                                        public void onCompleted(UserBinder result) {
                                            Log.i(logTag, "updateMeetTopic() success!");
                                            apiCallback.onCompleted(new MeetImpl(result));
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            Log.e(logTag, "updateMeetTopic() failed with " +
                                                    "errorCode = {}, error message = {}", errorCode,
                                                    errorMessage);
                                            int convertedErrorCode = ErrorCodeUtils
                                                    .convertToSDKErrorCode(errorCode);
                                            String convertedErrMsg = ErrorCodeUtils
                                                    .convertToSDKErrorMessage(convertedErrorCode);
                                            apiCallback.onError(convertedErrorCode, convertedErrMsg);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "updateMeetTopic() loadBinder() failed, errorCode={}, " +
                                "message={}", errorCode, errorMessage);
                        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String convertedErrMsg = ErrorCodeUtils.convertToSDKErrorMessage
                                (convertedErrorCode);
                        apiCallback.onError(convertedErrorCode, convertedErrMsg);
                    }
                });
    }
}
