/*
 * Wraps a native audio provider, reached through mNativeHandle, behind the AudioController API and
 * turns its results into ApiCallback calls. Each request method checks its callback, the session
 * state and any pending request before calling the native side. An immediate result goes straight
 * to the callback, while RET_PENDING parks the callback in a field for that operation. The onAC*
 * event methods complete parked callbacks (status changes for join and leave, roster changes for
 * mute and unmute, errors for all of them) and then pass the event to the listener. mSessionState
 * is written by leaveAudio and onACStatusNotification and read by most request methods.
 */
package com.belrazo.audio;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.util.List;

/**
 * Needs a successfully constructed instance before any call; releaseMe destroys the native
 * provider and detaches the listener, and the object is not reset afterwards.
 */
class AudioControllerImpl extends AudioController {
    private static final String         TAG                         = "MXAUDIO_JAVA";

    /**
     * RET_PENDING means the native call has started and its outcome will come later through an
     * onAC* event. RET_NO_ERROR means immediate success. Any other value is an error code turned
     * into an AudioErrorCode with valueOf.
     */
    private int                         RET_PENDING                 = -2;
    private int                         RET_NO_ERROR                = 0;

    /**
     * Set non-zero by the constructor and zeroed by releaseMe; canMutePeer and canUnmutePeer
     * return false on zero, while the other methods pass it to native code as it is.
     */
    private long                        mNativeHandle;
    private OnACEventListener           mOnACEventListener;
    /**
     * Starts as None and is replaced by each status notification; most request methods run only
     * when it is Joined.
     */
    private AudioSessionState           mSessionState               = AudioSessionState.None;

    /**
     * Each field holds at most one parked callback for its operation. It is set when the native
     * call returns RET_PENDING and cleared when an event completes it, when
     * resolveAllPendingAPICallbacks fails it, or when clearPendingApiCallbacks drops it.
     */
    private ApiCallback                 mJoinApiCallback            = null;
    private ApiCallback                 mMutePeerApiCallback        = null;
    private ApiCallback                 mUnmutePeerApiCallback      = null;

    private ApiCallback                 mMuteSelfApiCallback        = null;
    private ApiCallback                 mUnmuteSelfApiCallback      = null;

    private ApiCallback                 mLeaveApiCallback           = null;

    /**
     * Asks the app's class loader for the path of the mxaudio library and hands that file's parent
     * directory to the native provider. It throws if an argument is null, if the loader is not a
     * BaseDexClassLoader (which has findLibrary), if the library is not found, or if native
     * creation returns a zero handle. The listener is stored before these checks.
     */
    AudioControllerImpl(final Context ctx, final OnACEventListener listener) throws Exception {
        if (null == ctx || null == listener) {
            throw new Exception("Invalid Context or OnACEventListener");
        }

        mOnACEventListener = listener;
        ClassLoader loader = ctx.getClassLoader();
        if (!(loader instanceof BaseDexClassLoader)) {
            throw new Exception("Class loader not BaseDexClassLoader");
        }

        final String libPath = ((BaseDexClassLoader) loader).findLibrary("mxaudio");
        if (libPath == null) {
            throw new Exception("Can not find libmxaudio.so!");
        }

        File libfile = new File(libPath);
        ouputNativeInfoLog("path of libmxaudio=" + libfile.getPath());

        mNativeHandle = nativeCreateNativeProvider(ctx, libfile.getParent());
        if (0 == mNativeHandle) {
            throw new Exception("Can't create Native AudioProvider Object!");
        }
    }

    /**
     * mutePeer reads a false result here as "already muted" and reports success, so any status
     * other than Unmuted, including a zero handle, skips the native mute.
     */
    boolean canMutePeer(final String peerID, final long ssrc) {
        if (mNativeHandle == 0) {
            return false;
        }
        // Can only mute the un-muted guy
        AudioStatus status = getAudioStatus(peerID, ssrc);
        return status == AudioStatus.Unmuted;
    }

    boolean canUnmutePeer(final String peerID, final long ssrc) {
        if (mNativeHandle == 0) {
            return false;
        }
        // Can only unmute the muted guy
        AudioStatus status = getAudioStatus(peerID, ssrc);
        return status == AudioStatus.Muted;
    }

    /**
     * The lookup by id passes SSRC 0 and the lookup by SSRC passes a null id, so the native side
     * gets exactly one key to match on.
     */
    @Override
    public AudioStatus getAudioStatusById(String peerID) {
        return getAudioStatus(peerID, 0);
    }

    @Override
    public AudioStatus getAudioStatusBySSRC(long ssrc) {
        return getAudioStatus(null, ssrc);
    }

    @Override
    public long getSSRC() {
        return nativeGetSSRC(mNativeHandle);
    }

    @Override
    public boolean isMuted() {
        return nativeIsMuted(mNativeHandle);
    }

    /**
     * Completes through onACStatusNotification, which calls onSuccess once the state becomes
     * Joined, or through resolveAllPendingAPICallbacks, which calls onFailed with INVALID_STATE.
     */
    @Override
    public void joinAudio(final AudioConfig config, final NetworkProxy proxy,
            final ApiCallback callback) {
        ouputNativeInfoLog("joinAudio cfg=" + config + " proxy=" + proxy + " callback=" + callback);
        outputServerClientLog("joinAudio cfg=" + config + " proxy=" + proxy + " callback="
                + callback + " mNativeHandle=" + mNativeHandle);

        // A null callback is logged and the request is dropped without any native call.
        if (callback == null) {
            outputServerClientLog("joinAudio callback can't be null");
            outputNativeErrorLog("joinAudio callback can't be null");
            return;
        }

        // A join is refused while a join or a leave is still pending or while already Joined, so
        // at most one join callback is ever parked.
        if (mJoinApiCallback != null || mLeaveApiCallback != null || isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("joinAudio mSessionState=" + mSessionState);
            outputServerClientLog("joinAudio invalid state mSessionState=" + mSessionState);
            return;
        }

        int nRet = nativeJoinAudio(mNativeHandle, config, proxy);
        if (nRet == RET_PENDING) {
            // joinAudio is a async call, there may be onSuccess/onFailed/onError callback when
            // asynced process finished.
            mJoinApiCallback = callback;
        } else {
            outputServerClientLog("joinAudio failed with error=" + nRet);
            // Any non-pending return, including RET_NO_ERROR, reaches the callback through
            // onFailed with the code that valueOf maps it to.
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * Completes when a Left status notification arrives. An immediate result first fails any
     * parked callbacks and then answers this callback with success (RET_NO_ERROR) or onFailed.
     */
    @Override
    public void leaveAudio(ApiCallback callback) {
        outputServerClientLog("leaveAudio sessionState=" + mSessionState + " callback=" + callback);
        if (callback == null) {
            outputServerClientLog("leaveAudio callback can't be null");
            outputNativeErrorLog("leaveAudio callback can't be null");
            return;
        }

        int nRet = nativeLeaveAudio(mNativeHandle);
        if (nRet == RET_PENDING) {
            // Setting Leaving at once makes isStateJoined false, so mute, unmute and DTMF requests
            // are refused until the status notification replaces the state.
            mSessionState = AudioSessionState.Leaving;
            mLeaveApiCallback = callback;
        } else {
            outputServerClientLog("leaveAudio failed with error=" + nRet);
            // On a non-pending return the callbacks already stored are failed with INVALID_STATE,
            // then the caller's callback gets the immediate result.
            resolveAllPendingAPICallbacks();
            if (nRet == RET_NO_ERROR) {
                callback.onSuccess();
            } else {
                callback.onFailed(AudioErrorCode.valueOf(nRet));
            }
        }
    }

    /**
     * Nothing is parked for muteAll: a pending return is reported as success straight away, like
     * RET_NO_ERROR.
     */
    @Override
    public void muteAll(final ApiCallback callback) {
        outputServerClientLog("muteAll sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("muteAll callback can't be null");
            outputNativeErrorLog("muteAll callback can't be null");
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }

        int nRet = nativeMuteAll(mNativeHandle);
        if (nRet == RET_PENDING || nRet == RET_NO_ERROR) {
            callback.onSuccess();
        } else {
            outputServerClientLog("muteAll error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    @Override
    public void mutePeer(final Long audioSsrc, final ApiCallback callback) {
        mutePeer(null, audioSsrc, callback);
    }

    /**
     * When already muted, the callback succeeds without a native call.
     */
    @Override
    public void muteSelf(ApiCallback callback) {
        outputServerClientLog("muteSelf sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("muteSelf callback can't be null");
            outputNativeErrorLog("muteSelf callback can't be null");
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }
        if (isMuted()) {
            callback.onSuccess();
            // Clearing here drops any mute-self callback parked earlier without calling it.
            mMuteSelfApiCallback = null;
            return;
        }

        int nRet = nativeMuteSelf(mNativeHandle);
        if (nRet == RET_PENDING) {
            // mute self is a async call, may have onSuccess/onFaild/onError according to network
            // situation.
            mMuteSelfApiCallback = callback;
        } else {
            outputServerClientLog("muteSelf failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * DTMF has no parked callback. Only RET_NO_ERROR counts as success, and RET_PENDING goes to
     * onFailed like any error code.
     */
    @Override
    public void sendDTMF(final char c, final ApiCallback callback) {
        outputServerClientLog("sendDTMF c=" + c + " sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("sendDTMF callback can't be null");
            outputNativeErrorLog("sendDTMF callback can't be null");
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }

        int nRet = nativeSendDTMF(mNativeHandle, c);
        if (nRet == RET_NO_ERROR) {
            callback.onSuccess();
        } else {
            outputServerClientLog("sendDTMF failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    @Override
    public void setAECMode(int aecMode) {
        outputServerClientLog("setAECMode aecMode=" + aecMode);
    }

    @Override
    public void unmutePeer(Long peerAudioSSRC, ApiCallback callback) {
        unmutePeer(null, peerAudioSSRC, callback);
    }

    /**
     * Mirrors muteSelf. When not muted it succeeds at once, and a pending result is completed by a
     * roster event, by onACError, or by resolveAllPendingAPICallbacks.
     */
    @Override
    public void unmuteSelf(ApiCallback callback) {
        outputServerClientLog("unmuteSelf sessionState=" + mSessionState);
        ouputNativeInfoLog("unmuteSelf callback=" + callback);
        if (callback == null) {
            outputServerClientLog("unmuteSelf callback can't be null");
            outputNativeErrorLog("unmuteSelf callback can't be null");
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            return;
        }

        if (!isMuted()) {
            callback.onSuccess();
            // Clearing here drops any unmute-self callback parked earlier without calling it.
            mUnmuteSelfApiCallback = null;
            return;
        }

        int nRet = nativeUnmuteSelf(mNativeHandle);
        if (nRet == RET_PENDING) {
            // Unmute self is a async call, may have onSuccess/onFaild/onError according to network
            // situation.
            mUnmuteSelfApiCallback = callback;
        } else {
            outputServerClientLog("unmuteSelf failed with error=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * The id overloads pass SSRC 0 so that the peer is identified only by its id.
     */
    @Override
    public void mutePeer(String peerId, ApiCallback callback) {
        mutePeer(peerId, 0l, callback);
    }

    @Override
    public void unmutePeer(String peerId, ApiCallback callback) {
        unmutePeer(peerId, 0l, callback);
    }

    /**
     * After releaseMe the listener is null, so events like this one are logged but not forwarded.
     */
    public void onACActiveSpeakers(long[] ssrcs, String[] rosterIds) {
        ouputNativeInfoLog("onACActiveSpeakers count=" + ssrcs.length + rosterIds.length);

        if (mOnACEventListener != null) {
            mOnACEventListener.onACActiveSpeakers(this, ssrcs, rosterIds);
        }
    }

    public void onACDeviceVolumeLevel(long speakerVolumeLevel, long microPhoneVolumeLevel) {
        ouputNativeInfoLog("onACDeviceVolumeLevel speaker=" + speakerVolumeLevel + " microPhone="
                + microPhoneVolumeLevel);

        if (mOnACEventListener != null) {
            mOnACEventListener.onACDeviceVolumeLevel(this, speakerVolumeLevel, microPhoneVolumeLevel);
        }
    }

    /**
     * An AUDIO_DEVICE_RECORDING error fails a pending unmute-self with that specific code before
     * resolveAllPendingAPICallbacks runs. Every other parked callback, and that one for any other
     * code, is failed with INVALID_STATE. The listener is told last.
     */
    public void onACError(int errCode) {
        AudioErrorCode errorCode = AudioErrorCode.valueOf(errCode);
        ouputNativeInfoLog("AudioControllerImpl::onACError errCode=" + errorCode);
        outputServerClientLog("onACError errCode=" + errorCode);

        if (errorCode == AudioErrorCode.AUDIO_DEVICE_RECORDING) {
            if (mUnmuteSelfApiCallback != null) {
                mUnmuteSelfApiCallback.onFailed(errorCode);
                mUnmuteSelfApiCallback = null;
            }
        }

        resolveAllPendingAPICallbacks();
        if (mOnACEventListener != null) {
            mOnACEventListener.onACError(this, errorCode);
        }
    }

    public void onACRosterNetworkInfo(AudioRosterNetwork[] rostersNetwork) {
        ouputNativeInfoLog("onACError rostersNetwork=" + rostersNetwork);

         if (mOnACEventListener != null) {
             mOnACEventListener.onACRosterNetworkInfo(this, rostersNetwork);
         }
    }

    /**
     * A roster change is taken as confirmation of the pending peer mute or unmute. Passing 0 also
     * completes the pending self mute or unmute.
     */
    public void onACRostersLeft(List<AudioRoster> rosters) {
        ouputNativeInfoLog("onACRostersLeft rosters size=" + rosters.size());
        outputServerClientLog("onACRostersLeft rosters size=" + rosters.size());

        respondMutePendingAPICallback(0); // 0: will check the self pending mute callback.

        if (mOnACEventListener != null) {
            mOnACEventListener.onACRostersLeft(this, rosters);
        }
    }

    public void onACRostersUpdate(List<AudioRoster> rosters, long sessionKey) {
        ouputNativeInfoLog("onACRostersUpdate rosters size=" + rosters.size());
        outputServerClientLog("onACRostersUpdate rosters size=" + rosters.size());

        respondMutePendingAPICallback(0); // 0: will check the self pending mute callback.

        if (mOnACEventListener != null) {
            mOnACEventListener.onACRostersUpdated(this, rosters, sessionKey);
        }
    }

    /**
     * The new state is stored before any callback runs, so code inside a callback sees the new
     * state through isStateJoined.
     */
    public void onACStatusNotification(int status) {
        AudioSessionState newState = AudioSessionState.valueOf(status);
        ouputNativeInfoLog("onACStatusNotification state=" + newState);
        outputServerClientLog("onACStatusNotification newState=" + newState + " from State="
                + mSessionState);

        AudioSessionState oldState = mSessionState;

        mSessionState = newState;

        // A pending join is reported as successful only when the new state is Joined.
        if (newState == AudioSessionState.Joined) {
            if (mJoinApiCallback != null) {
                mJoinApiCallback.onSuccess();
                mJoinApiCallback = null;
            }
        }

        // A drop from Joined back to Joining, for example when the session reconnects, fails every
        // parked callback with INVALID_STATE, because the requests were made in a session that is
        // no longer joined.
        if (mSessionState == AudioSessionState.Joining && oldState == AudioSessionState.Joined) {
            resolveAllPendingAPICallbacks();
        }

        // On Left, the leave callback succeeds and is cleared first, so the
        // resolveAllPendingAPICallbacks call that follows fails only the other parked requests.
        if (mSessionState == AudioSessionState.Left) {
            if (mLeaveApiCallback != null) {
                mLeaveApiCallback.onSuccess();
                mLeaveApiCallback = null;
            }
            resolveAllPendingAPICallbacks();
        }

        if (mOnACEventListener != null) {
            mOnACEventListener.onACStatusNotification(this, mSessionState);
        }
    }

    /**
     * The native provider is destroyed before the handle is zeroed. Clearing the listener stops
     * later events from being forwarded.
     */
    void releaseMe() {
        ouputNativeInfoLog("releaseMe start");
        outputServerClientLog("releaseMe start");

        nativeDestroyNativeProvider(mNativeHandle);
        mNativeHandle = 0;
        mOnACEventListener = null;

        // Drop any pending callbacks without invoking them.
        clearPendingApiCallbacks();

        System.gc();
        ouputNativeInfoLog("releaseMe done");
    }

    private native long nativeCreateNativeProvider(Context ctx, String libPath);
    private native void nativeDestroyNativeProvider(long handle);
    private native long nativeGetSSRC(long handle);
    private native boolean nativeIsMuted(long handle);
    private native int nativeJoinAudio(long handle, AudioConfig config, NetworkProxy proxy);
    private native int nativeLeaveAudio(long handle);
    private native int nativeGetPeerAudioStatus(long handle, String peerId, long peerAudioSSRC);
    private native int nativeMuteAll(long handle);
    private native int nativeMutePeer(long handle, String peerId, long peerAudioSSRC);
    private native int nativeMuteSelf(long handle);
    private native int nativeSendDTMF(long handle, char c);
    private native int nativeUnmuteSelf(long handle);
    private native int nativeUnmutePeer(long handle, String peerId, long peerAudioSSRC);
    private native int nativeSetAecmMode(long handle, int aecmMode, boolean bCNG);
    private native int nativeSetEcStatus(long handle, int ecMode); // ec: echo cancellation, an
                                                                   // audio processing technique to
                                                                   // reduce echo in a voice
                                                                   // communication system.

    private void clearPendingApiCallbacks() {
        ouputNativeInfoLog("clearPendingApiCallbacks");
        outputServerClientLog("clearPendingApiCallbacks");

        // Only nulls the fields; none of the dropped callbacks is called.
        mMutePeerApiCallback = null;
        mUnmutePeerApiCallback = null;
        mMuteSelfApiCallback = null;
        mUnmuteSelfApiCallback = null;

        mJoinApiCallback = null;
        mLeaveApiCallback = null;
    }

    private AudioStatus getAudioStatus(final String peerID, final long ssrc) {
        // Either peerID or ssrc may be the unset key (null or 0); the native int status is mapped
        // through AudioStatus.valueOf.
        return AudioStatus.valueOf(nativeGetPeerAudioStatus(mNativeHandle, peerID, ssrc));
    }

    private boolean isStateJoined() {
        return AudioSessionState.Joined == mSessionState;
    }

    private void ouputNativeInfoLog(final String pszInfo) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, pszInfo);
    }

    private void outputNativeErrorLog(final String pszInfo) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Error, pszInfo);
    }

    private void outputServerClientLog(final String pszInfo) {
        MXTracer.outputServerLog(TAG, pszInfo);
    }

    /**
     * Fails parked callbacks in a fixed order: join, mute peer, unmute peer, leave, mute self,
     * unmute self.
     */
    private void resolveAllPendingAPICallbacks() {
        ouputNativeInfoLog("resolveAllPendingAPICallbacks");
        outputServerClientLog("resolveAllPendingAPICallbacks");

        if (mJoinApiCallback != null) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending Join");

            // The field is cleared before onFailed runs, so a callback that calls back into the
            // controller finds the slot empty and can start a new request.
            final ApiCallback joinCb = mJoinApiCallback;
            mJoinApiCallback = null;
            joinCb.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (mMutePeerApiCallback != null) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending MutePeer");

            final ApiCallback muteCb = mMutePeerApiCallback;
            mMutePeerApiCallback = null;
            muteCb.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (mUnmutePeerApiCallback != null) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending UnmutePeer");

            final ApiCallback unmuteCb = mUnmutePeerApiCallback;
            mUnmutePeerApiCallback = null;
            unmuteCb.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (mLeaveApiCallback != null) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending Leave");

            final ApiCallback leaveCb = mLeaveApiCallback;
            mLeaveApiCallback = null;
            leaveCb.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (mMuteSelfApiCallback != null) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending MuteSelf");

            final ApiCallback muteSelfCb = mMuteSelfApiCallback;
            mMuteSelfApiCallback = null;
            muteSelfCb.onFailed(AudioErrorCode.INVALID_STATE);
        }

        if (mUnmuteSelfApiCallback != null) {
            outputServerClientLog("resolveAllPendingAPICallbacks has pending UnmuteSelf");

            final ApiCallback unmuteSelfCb = mUnmuteSelfApiCallback;
            mUnmuteSelfApiCallback = null;
            unmuteSelfCb.onFailed(AudioErrorCode.INVALID_STATE);
        }
    }

    /**
     * Peer mute and unmute callbacks succeed whatever the ssrc. Self callbacks succeed only when
     * ssrc is 0 or equals getSSRC(); both callers pass 0, so all four slots are completed.
     */
    private void respondMutePendingAPICallback(final int ssrc) {
        outputServerClientLog("respondMutePendingAPICallback ssrc=" + ssrc
                + " [ssrc=0 means clean self pending callback]");

        if (mMutePeerApiCallback != null) {
            mMutePeerApiCallback.onSuccess();
            mMutePeerApiCallback = null;
        }

        if (mUnmutePeerApiCallback != null) {
            mUnmutePeerApiCallback.onSuccess();
            mUnmutePeerApiCallback = null;
        }

        if (ssrc == getSSRC() || ssrc == 0) {
            if (mMuteSelfApiCallback != null) {
                mMuteSelfApiCallback.onSuccess();
                mMuteSelfApiCallback = null;
            }

            if (mUnmuteSelfApiCallback != null) {
                mUnmuteSelfApiCallback.onSuccess();
                mUnmuteSelfApiCallback = null;
            }
        }
    }

    /**
     * Shared by the SSRC and id overloads. The checks run in a fixed order: null callback, missing
     * key, not joined, a mute already pending, then already muted. Only after all of them pass is
     * the native call made.
     */
    private void mutePeer(final String peerId, final Long audioSSRC, final ApiCallback callback) {
        outputServerClientLog("mutePeer peerId=" + peerId + " peerSSRC=" + audioSSRC
                + " sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("mutePeer callback can't be null");
            outputNativeErrorLog("mutePeer callback can't be null");
            return;
        }

        // Example: mutePeer(null, 0L, cb) fails with INVALID_PARAM, while mutePeer("p", 0L, cb)
        // continues and mutes by id.
        if (peerId == null && audioSSRC == 0) {
            callback.onFailed(AudioErrorCode.INVALID_PARAM);
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputServerClientLog("mutePeer failed, Audio isn't Joined");
            return;
        }

        // Only one peer mute may be pending at a time, because one field holds its callback.
        if (mMutePeerApiCallback != null) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("mutePeer in progress peerId=" + peerId + " peerSSRC="
                    + audioSSRC);
            return;
        }

        if (!canMutePeer(peerId, audioSSRC)) {
            callback.onSuccess();
            outputServerClientLog("mutePeer-> Peer is muted already");
            return;
        }

        int nRet = nativeMutePeer(mNativeHandle, peerId, audioSSRC);
        if (nRet == RET_PENDING) {
            // mutePeer is a async call, may have onSuccess/onFaild/onError according to network
            // situation.
            mMutePeerApiCallback = callback;
        } else {
            outputServerClientLog("mutePeer error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

    /**
     * Mirrors mutePeer using the unmute field and canUnmutePeer, so a peer that is not Muted is
     * reported as already unmuted.
     */
    private void unmutePeer(final String peerId, final Long audioSSRC, final ApiCallback callback) {
        outputServerClientLog("unmutePeer peerId=" + peerId + " peerSSRC=" + audioSSRC
                + " sessionState=" + mSessionState);
        if (callback == null) {
            outputServerClientLog("unmutePeer callback can't be null");
            outputNativeErrorLog("unmutePeer callback can't be null");
            return;
        }

        if (peerId == null && audioSSRC == 0) {
            callback.onFailed(AudioErrorCode.INVALID_PARAM);
            return;
        }

        if (!isStateJoined()) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("unmutePeer failed: not joined");
            return;
        }

        if (mUnmutePeerApiCallback != null) {
            callback.onFailed(AudioErrorCode.INVALID_STATE);
            outputNativeErrorLog("unmutePeer in progress peerId=" + peerId + " peerSSRC="
                    + audioSSRC);
            return;
        }

        if (!canUnmutePeer(peerId, audioSSRC)) {
            callback.onSuccess();
            outputServerClientLog("unmutePeer-> Peer is unmuted already!");
            return;
        }

        int nRet = nativeUnmutePeer(mNativeHandle, peerId, audioSSRC);
        if (nRet == RET_PENDING) {
            // unmutePeer is a async call, may have onSuccess/onFaild/onError according to network
            // situation.
            mUnmutePeerApiCallback = callback;
        } else {
            outputServerClientLog("unmutePeer error with nRet=" + nRet);
            callback.onFailed(AudioErrorCode.valueOf(nRet));
        }
    }

}
