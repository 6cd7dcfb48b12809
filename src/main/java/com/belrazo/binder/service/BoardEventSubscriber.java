package com.belrazo.binder.service;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Subscribes to the live events of one meet binder and hands each event to the listener of its
 * kind: session, connection, audio, video, shared document or screen, shared page and recording.
 * Every listener method has an empty default, so a listener takes only the events it cares about.
 */
public class BoardEventSubscriber {
    private static final String TAG = "BoardEventSubscriber";

    private final BinderSdkApi sdk;
    private final String binderId;
    private String requestId;

    private MeetListener meetListener;
    private ConnectionListener connectionListener;
    private AudioListener audioListener;
    private VideoListener videoListener;
    private DocShareListener docShareListener;
    private PageShareListener pageShareListener;
    private RecordingListener recordingListener;

    public BoardEventSubscriber(BinderSdkApi sdk, String binderId) {
        this.sdk = sdk;
        this.binderId = binderId;
    }

    public void setMeetListener(MeetListener listener) {
        meetListener = listener;
    }

    public void onSubscribed(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setAudioListener(AudioListener listener) {
        audioListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setDocShareListener(DocShareListener listener) {
        docShareListener = listener;
    }

    public void setPageShareListener(PageShareListener listener) {
        pageShareListener = listener;
    }

    public void setRecordingListener(RecordingListener listener) {
        recordingListener = listener;
    }

    /**
     * The handler is registered under the request id before the request is sent, so no early
     * event is missed. A second call while subscribed does nothing.
     */
    public void subscribe() {
        if (sdk == null || requestId != null) {
            return;
        }
        requestId = UUID.randomUUID().toString();
        sdk.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String id) {
                handleEvents(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String id) {
                handleEvents(response);
            }
        });
        SdkRequest req = new SdkRequest("SUBSCRIBE_BOARD_EVENTS");
        req.setRequestId(requestId);
        req.setObjectId(binderId);
        req.setSubscribe(true);
        Log.i(TAG, "subscribe(), req={}", req);
        sdk.send(req);
    }

    /**
     * Drops the subscription and every listener, so no event arrives after this.
     */
    public void cleanup() {
        if (sdk != null && requestId != null) {
            sdk.unregister(requestId);
        }
        requestId = null;
        meetListener = null;
        connectionListener = null;
        audioListener = null;
        videoListener = null;
        docShareListener = null;
        pageShareListener = null;
        recordingListener = null;
    }

    private void handleEvents(SdkResponse response) {
        if (response == null) {
            return;
        }
        if (response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
            Log.w(TAG, "handleEvents(), errorCode={}", response.getErrorCode());
            return;
        }
        JsonWrapper data = response.getData();
        if (data == null) {
            return;
        }
        List<JsonWrapper> events = data.getObjectList("events");
        if (events == null) {
            return;
        }
        for (JsonWrapper event : events) {
            dispatch(event.getString("name"), event);
        }
    }

    private void dispatch(String name, JsonWrapper e) {
        if (name == null) {
            return;
        }
        MeetListener meet = meetListener;
        ConnectionListener connection = connectionListener;
        AudioListener audio = audioListener;
        VideoListener video = videoListener;
        DocShareListener doc = docShareListener;
        PageShareListener page = pageShareListener;
        RecordingListener recording = recordingListener;
        switch (name) {
            case "SESSION_READY": if (meet != null) meet.onSessionReady(); break;
            case "SESSION_UPDATED": if (meet != null) meet.onSessionUpdated(); break;
            case "SESSION_ENDED": if (meet != null) meet.onSessionEnded(); break;
            case "SESSION_EXPIRED": if (meet != null) meet.onSessionExpired(); break;
            case "SESSION_LOCK_STATE_CHANGED": if (meet != null) meet.onSessionLockStateChanged(); break;
            case "SESSION_TIME_ELAPSED": if (meet != null) meet.onSessionTimeElapsed(e.getLong("time_elapsed")); break;
            case "HOST_CHANGED": if (meet != null) meet.onHostChanged(); break;
            case "PRESENTER_CHANGED": if (meet != null) meet.onPresenterChanged(); break;

            case "DISCONNECTED": if (connection != null) connection.onDisconnected(); break;
            case "RECONNECTED": if (connection != null) connection.onReconnected(); break;
            case "RECONNECTING_TIMEOUT": if (connection != null) connection.onReconnectingTimeout(); break;

            case "AUDIO_CONF_STARTED": if (audio != null) audio.onAudioConfStarted(); break;
            case "AUDIO_CONF_UPDATED": if (audio != null) audio.onAudioConfUpdated(); break;
            case "AUDIO_CONF_ENDED": if (audio != null) audio.onAudioConfEnded(); break;
            case "AUDIO_STARTED": if (audio != null) audio.onAudioStarted(); break;
            case "AUDIO_UPDATED": if (audio != null) audio.onAudioUpdated(); break;
            case "AUDIO_ENDED": if (audio != null) audio.onAudioEnded(); break;
            case "AUDIO_MUTED": if (audio != null) audio.onAudioMuted(); break;
            case "AUDIO_UNMUTED": if (audio != null) audio.onAudioUnmuted(); break;
            case "AUDIO_MUTED_BY_HOST": if (audio != null) audio.onAudioMutedByHost(); break;
            case "AUDIO_UNMUTED_BY_HOST": if (audio != null) audio.onAudioUnmutedByHost(); break;

            case "VIDEO_CONF_STARTED": if (video != null) video.onVideoConfStarted(); break;
            case "VIDEO_STARTED": if (video != null) video.onVideoStarted(); break;

            case "DOC_SHARE_STARTED": if (doc != null) doc.onDocShareStarted(); break;
            case "DOC_SHARE_ENDED": if (doc != null) doc.onDocShareEnded(); break;
            case "DOC_UPDATED": if (doc != null) doc.onDocUpdated(); break;
            case "DOC_PAGE_CHANGED": if (doc != null) doc.onPageChanged(); break;
            case "DOC_PAGE_HIDDEN": if (doc != null) doc.onPageHidden(); break;
            case "DOC_PAGE_SELECTED": if (doc != null) doc.onPageSelected(e.getString("page_id")); break;
            case "DOC_PAGE_SHOWN": if (doc != null) doc.onPageShown(e.getString("page_id")); break;
            case "SCREEN_SHARE_CONF_STARTED": if (doc != null) doc.onScreenShareConfStarted(); break;
            case "SCREEN_SHARE_CONF_UPDATED": if (doc != null) doc.onScreenShareConfUpdated(); break;
            case "SCREEN_SHARE_CONF_ENDED": if (doc != null) doc.onScreenShareConfEnded(); break;
            case "SCREEN_SHARE_STARTED": if (doc != null) doc.onScreenShareStarted(e.getString("page_id")); break;
            case "SCREEN_SHARE_STOPPED": if (doc != null) doc.onScreenShareStopped(e.getString("page_id")); break;
            case "SCREEN_SHARE_PAUSED": if (doc != null) doc.onScreenSharePaused(); break;
            case "SCREEN_SHARE_RESUMED": if (doc != null) doc.onScreenShareResumed(); break;

            case "SHARED_PAGE_CHANGED": if (page != null) page.onSharedPageChanged(e.getString("page_id")); break;
            case "PAGE_SHARE_STATUS_CHANGED": if (page != null) page.onPageShareStatusChanged(e.getString("page_id"), e.getInt("share_status"), e.getLong("share_page")); break;
            case "PAGE_SHARING_ENDED": if (page != null) page.onPageSharingEnded(); break;
            case "PAGE_SHARING_STOPPED": if (page != null) page.onPageSharingStopped(); break;
            case "PAGE_SHARING_SWITCHED": if (page != null) page.onPageSharingSwitched(); break;
            case "SHARING_STOPPED": if (page != null) page.onSharingStopped(); break;
            case "SHARING_SWITCHED": if (page != null) page.onSharingSwitched(); break;
            case "SHARING_USER_CHANGED": if (page != null) page.onSharingUserChanged(e.getString("user_id")); break;
            case "USER_PAGE_INDEX_CHANGED": if (page != null) page.onUserPageIndexChanged(e.getString("user_id"), e.getLong("page_index"), e.getLong("time")); break;
            case "PAGE_ITEM_OPERATED": if (page != null) page.onPageItemOperated(e.getString("item_id"), e.getInt("operation"), e.getLong("index")); break;
            case "PAGE_VALUE_CHANGED": if (page != null) page.onPageValueChanged(e.getString("page_id"), e.getLong("id"), e.getLong("value")); break;
            case "LASER_POINT_MOVED": if (page != null) page.onLaserPointMoved(e.getString("page_id"), e.getLong("x"), e.getLong("y")); break;
            case "LASER_POINT_CLEARED": if (page != null) page.onLaserPointCleared(e.getString("page_id")); break;
            case "VIDEO_STATUS_UPDATE": if (page != null) page.onVideoStatusUpdate(e.getString("page_id"), e.getInt("action"), e.getLong("position")); break;

            case "RECORD_STATE_CHANGED": if (recording != null) recording.onRecordStateChanged(e.getInt("state")); break;
            default:
                Log.d(TAG, "dispatch(), unhandled event {}", name);
        }
    }

    public interface MeetListener {
        default void onSessionReady() {}
        default void onSessionUpdated() {}
        default void onSessionEnded() {}
        default void onSessionExpired() {}
        default void onSessionLockStateChanged() {}
        default void onSessionTimeElapsed(long timeInSeconds) {}
        default void onHostChanged() {}
        default void onPresenterChanged() {}
    }

    public interface ConnectionListener {
        default void onDisconnected() {}
        default void onReconnected() {}
        default void onReconnectingTimeout() {}
    }

    public interface AudioListener {
        default void onAudioConfStarted() {}
        default void onAudioConfUpdated() {}
        default void onAudioConfEnded() {}
        default void onAudioStarted() {}
        default void onAudioUpdated() {}
        default void onAudioEnded() {}
        default void onAudioMuted() {}
        default void onAudioUnmuted() {}
        default void onAudioMutedByHost() {}
        default void onAudioUnmutedByHost() {}
    }

    public interface VideoListener {
        default void onVideoConfStarted() {}
        default void onVideoStarted() {}
    }

    public interface DocShareListener {
        default void onDocShareStarted() {}
        default void onDocShareEnded() {}
        default void onDocUpdated() {}
        default void onPageChanged() {}
        default void onPageHidden() {}
        default void onPageSelected(String pageId) {}
        default void onPageShown(String pageId) {}
        default void onScreenShareConfStarted() {}
        default void onScreenShareConfUpdated() {}
        default void onScreenShareConfEnded() {}
        default void onScreenShareStarted(String pageId) {}
        default void onScreenShareStopped(String pageId) {}
        default void onScreenSharePaused() {}
        default void onScreenShareResumed() {}
    }

    public interface PageShareListener {
        default void onSharedPageChanged(String pageId) {}
        default void onPageShareStatusChanged(String pageId, int shareStatus, long sharePage) {}
        default void onPageSharingEnded() {}
        default void onPageSharingStopped() {}
        default void onPageSharingSwitched() {}
        default void onSharingStopped() {}
        default void onSharingSwitched() {}
        default void onSharingUserChanged(String userId) {}
        default void onUserPageIndexChanged(String userId, long pageIndex, long time) {}
        default void onPageItemOperated(String itemId, int operation, long index) {}
        default void onPageValueChanged(String pageId, long id, long value) {}
        default void onLaserPointMoved(String pageId, long x, long y) {}
        default void onLaserPointCleared(String pageId) {}
        default void onVideoStatusUpdate(String pageId, int action, long position) {}
    }

    public interface RecordingListener {
        void onRecordStateChanged(int state);
    }
}
