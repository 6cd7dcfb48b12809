package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Meets of the current user: starting and joining go through LiveMeetManager, the meet list and
 * accept, decline and delete through the user's meets interactor.
 */
public class MeetRepoImpl implements MeetRepo {
    private static final String logTag = MeetRepoImpl.class.getSimpleName();

    private InviteService meetsInteractor;

    public MeetRepoImpl() {
        meetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
    }

    @Override
    public List<Meet> getList() {
        throw new UnsupportedOperationException("Use API fetchMeets() instead.");
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Meet> listener) {
        Log.i(logTag, "setOnChangedListener() called with listener = {}", listener);
        if (listener == null) {
            return;
        }
        meetsInteractor.addListener(new InviteService.InviteListener() {
            @Override
            public void onInviteesLoaded(List<UserBinder> meets) {
                listener.onCreated(toMeets(meets));
            }

            @Override
            public void onInviteesUpdated2(List<UserBinder> meets) {
                listener.onDeleted(toMeets(meets));
            }

            @Override
            public void onInviteesRemoved(List<UserBinder> meets) {
                listener.onUpdated(toMeets(meets));
            }
        });
    }

    @Override
    public void cleanup() {
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }
    }

    @Override
    public void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback) {
        startMeetWithTopic(topic, null, null, null, callback);
    }

    @Override
    public void startMeetWithTopic(String topic, Chat chat, ApiCallback<MeetSession> callback) {
        startMeetWithTopic(topic, chat, null, null, callback);
    }

    @Override
    public void startMeetWithTopic(String topic, String agenda, String password, ApiCallback<MeetSession> callback) {
        startMeetWithTopic(topic, null, agenda, password, callback);
    }

    @Override
    public void startMeetWithTopic(String topic, Chat chat, String agenda, String password,
                                   ApiCallback<MeetSession> callback) {
        Log.i(logTag, "startMeetWithTopic() called with topic = {}, chat = {}", topic, chat);
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.topic = topic;
        config.password = password;
        if (chat != null) {
            config.meetBinderId = ((ChatImpl) chat).getUserBinder().getBoardId();
        }
        LiveMeetManager.getInstance().startSessionWithOptions(config, null, false, new StartCallback(callback), null);
    }

    @Override
    public void startMeetWithMeetID(String meetID, final ApiCallback<MeetSession> callback) {
        Log.i(logTag, "startMeetWithMeetID() called with meetID = {}", meetID);
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
                config.topic = binder.getName();
                config.meetBinder = binder;
                LiveMeetManager.getInstance().startScheduledMeet(binder, config, new StartCallback(callback));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void joinMeet(String meetID, String password, ApiCallback<MeetSession> callback) {
        Log.i(logTag, "joinMeet() called with meetID = {}", meetID);
        LiveMeetManager.getInstance().joinAnonymousMeet(meetID, password, null, null, new JoinCallback(callback));
    }

    @Override
    public void joinMeet(String joinDialInfo, ApiCallback<MeetSession> callback) {
        Log.i(logTag, "joinMeet() called with joinDialInfo = {}", joinDialInfo);
        LiveMeetManager.getInstance().joinMeetById(joinDialInfo, new JoinCallback(callback), null);
    }

    @Override
    public void fetchMeets(final ApiCallback<List<Meet>> callback) {
        Log.i(logTag, "fetchMeets() called with callback = {}", callback);
        meetsInteractor.loadInvitees(new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> meets) {
                callback.onCompleted(toMeets(meets));
            }

            @Override
            public void onError(int errorCode, String message) {
                onFailure(callback, errorCode, message);
            }
        });
    }

    @Override
    public void acceptMeet(String meetID, final ApiCallback<Meet> callback) {
        Log.i(logTag, "acceptMeet() called with meetID = {}", meetID);
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder binder) {
                meetsInteractor.acceptInvite(binder, new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder result) {
                        callback.onCompleted(new MeetImpl(binder));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        onFailure(callback, errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void declineMeet(String meetID, final ApiCallback<Void> callback) {
        Log.i(logTag, "declineMeet() called with meetID = {}", meetID);
        UserBinderUtils.queryMeetByMeetId(meetID, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                meetsInteractor.cancelInvite(binder, new VoidCallback(callback));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void deleteMeet(Meet meet, ApiCallback<Void> callback) {
        Log.i(logTag, "deleteMeet() called with meet = {}", meet);
        meetsInteractor.declineInvite(((MeetImpl) meet).getUserBinder(), new VoidCallback(callback));
    }

    private static List<Meet> toMeets(Collection<UserBinder> binders) {
        List<Meet> meets = new ArrayList<>();
        if (binders != null) {
            for (UserBinder binder : binders) {
                meets.add(new MeetImpl(binder));
            }
        }
        return meets;
    }

    private static void onFailure(ApiCallback<?> callback, int errorCode, String message) {
        Log.e(logTag, "onError() called with errorCode = {}, message = {}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
    }

    /**
     * Once the meet runs, its binder is looked up and handed over as a MeetSession.
     */
    private static void deliverSession(String meetId, final ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInstance().retrieveMeetBinder(meetId, false, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                callback.onCompleted(new MeetSessionImpl(binder));
            }

            @Override
            public void onError(int errorCode, String message) {
                onFailure(callback, errorCode, message);
            }
        });
    }

    private static class StartCallback implements LiveMeetManager.MeetCreateCallback {
        private final ApiCallback<MeetSession> callback;

        StartCallback(ApiCallback<MeetSession> callback) {
            this.callback = callback;
        }

        @Override
        public void onMeetStarted(String meetId) {
            Log.i(logTag, "onMeetStarted() with meetId = {}", meetId);
            deliverSession(meetId, callback);
        }

        @Override
        public void onMeetStartFailed(int errorCode, String errorMsg) {
            onFailure(callback, errorCode, errorMsg);
        }
    }

    private static class JoinCallback implements LiveMeetManager.MeetStartCallback {
        private final ApiCallback<MeetSession> callback;

        JoinCallback(ApiCallback<MeetSession> callback) {
            this.callback = callback;
        }

        @Override
        public void onMeetJoined(String meetId) {
            Log.i(logTag, "onMeetJoined() with meetId = {}", meetId);
            deliverSession(meetId, callback);
        }

        @Override
        public void onMeetJoinFailed(int errorCode, String errorMsg) {
            onFailure(callback, errorCode, errorMsg);
        }

        @Override
        public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState state) {
        }
    }

    private static class VoidCallback implements Callback<UserBinder> {
        private final ApiCallback<Void> callback;

        VoidCallback(ApiCallback<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(UserBinder result) {
            callback.onCompleted(null);
        }

        @Override
        public void onError(int errorCode, String message) {
            onFailure(callback, errorCode, message);
        }
    }
}
