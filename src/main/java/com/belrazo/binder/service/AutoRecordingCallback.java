/*
 * Completes the owner path begun by HostCheckCallback. When loading the binder finishes, it writes
 * an auto_recording entry into that callback's pending request, sends the request through the live
 * session with the original callback, and then releases the binder. A load error still sends the
 * request.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.ContentState;
import com.belrazo.util.Log;

/**
 * Adds the auto recording flag to the host's request once the binder is loaded.
 */
class AutoRecordingCallback implements Callback<ContentState> {
    final HostCheckCallback hostCheck;
    final BinderApi binder;

    AutoRecordingCallback(final HostCheckCallback hostCheck, final BinderApi binder) {
        this.hostCheck = hostCheck;
        this.binder = binder;
    }

    @Override
    public void onCompleted(final ContentState contentState) {
        Log.i(LiveSessionInteractorImpl.getTag(), "load: completed");
        final BinderApi __binderApi = binder;
        if (null != __binderApi) {
            // The flag is taken from isAutoRecording() on the loaded binder.
            hostCheck.request.putData("auto_recording", __binderApi.isAutoRecording());
            hostCheck.liveSession.sendRequest(hostCheck.request, hostCheck.callback);
            binder.cleanup();
        }
    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        Log.e(LiveSessionInteractorImpl.getTag(), "load: errorCode={}, message={}", errorCode, errorMessage);
        // On failure the flag is forced to false, so the meet request is still sent instead of
        // being dropped along with the load error.
        hostCheck.request.putData("auto_recording", false);
        hostCheck.liveSession.sendRequest(hostCheck.request, hostCheck.callback);
        final BinderApi binderApi = binder;
        if (null != binderApi) {
            binderApi.cleanup();
        }
    }
}
