// A stand-in for the native library mxaudio: a Robolectric shadow of AudioControllerImpl that
// plays a plain microphone and speaker. Joining and leaving report their session states, self
// mute and unmute take effect and come back as a roster update, DTMF and mute-all succeed. The
// constructor takes the place of the one that looks libmxaudio.so up through the dex class loader.
package com.belrazo.shadows;

import android.content.Context;

import com.belrazo.audio.AudioConfig;
import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioRoster;
import com.belrazo.mxtp.NetworkProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.belrazo.audio.AudioControllerImpl")
public class ShadowAudioControllerImpl {
    private static final int PENDING = -2;
    private static final int NO_ERROR = 0;
    private static long lastHandle = 0;

    @RealObject
    private Object realController;

    private boolean joined;
    private boolean muted;
    private String rosterId;
    private final List<String> dtmf = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context ctx, AudioController.OnACEventListener listener) throws Exception {
        if (null == ctx || null == listener) {
            throw new Exception("Invalid Context or OnACEventListener");
        }
        // The field initialisers run in the replaced constructor, so they are set here as well.
        NativeCalls.setField(realController, "RET_PENDING", PENDING);
        NativeCalls.setField(realController, "RET_NO_ERROR", NO_ERROR);
        NativeCalls.setField(realController, "mSessionState", AudioController.AudioSessionState.None);
        NativeCalls.setField(realController, "mOnACEventListener", listener);
        NativeCalls.setField(realController, "mNativeHandle", nativeCreateNativeProvider(ctx, ""));
    }

    /** The DTMF digits sent since the controller was made. */
    public List<String> getSentDtmf() {
        return Collections.unmodifiableList(dtmf);
    }

    @Implementation
    protected long nativeCreateNativeProvider(Context ctx, String libPath) {
        return ++lastHandle;
    }

    @Implementation
    protected void nativeDestroyNativeProvider(long handle) {
        joined = false;
    }

    @Implementation
    protected long nativeGetSSRC(long handle) {
        return joined ? 1000 + handle : 0;
    }

    @Implementation
    protected boolean nativeIsMuted(long handle) {
        return muted;
    }

    @Implementation
    protected int nativeJoinAudio(long handle, AudioConfig config, NetworkProxy proxy) {
        muted = config != null && config.bJoinMuted;
        rosterId = config != null && config.tpConfig != null ? config.tpConfig.rosterId : null;
        joined = true;
        NativeCalls.post(realController, "onACStatusNotification", AudioController.AudioSessionState.Joining.getValue());
        NativeCalls.post(realController, "onACStatusNotification", AudioController.AudioSessionState.Joined.getValue());
        postSelfRoster(handle);
        return PENDING;
    }

    @Implementation
    protected int nativeLeaveAudio(long handle) {
        joined = false;
        NativeCalls.post(realController, "onACStatusNotification", AudioController.AudioSessionState.Left.getValue());
        return PENDING;
    }

    @Implementation
    protected int nativeGetPeerAudioStatus(long handle, String peerId, long peerAudioSSRC) {
        // The device knows only itself, by the roster id it joined with or by its ssrc (the other
        // key null or 0); any other peer is not in the audio session.
        boolean self = peerId != null ? peerId.equals(rosterId) && (peerAudioSSRC == 0 || peerAudioSSRC == nativeGetSSRC(handle))
                : peerAudioSSRC == nativeGetSSRC(handle);
        if (joined && self) {
            return (muted ? AudioController.AudioStatus.Muted : AudioController.AudioStatus.Unmuted).getValue();
        }
        return AudioController.AudioStatus.NotJoin.getValue();
    }

    @Implementation
    protected int nativeMuteAll(long handle) {
        return NO_ERROR;
    }

    @Implementation
    protected int nativeMutePeer(long handle, String peerId, long peerAudioSSRC) {
        return nativeMuteSelf(handle);
    }

    @Implementation
    protected int nativeUnmutePeer(long handle, String peerId, long peerAudioSSRC) {
        return nativeUnmuteSelf(handle);
    }

    @Implementation
    protected int nativeMuteSelf(long handle) {
        muted = true;
        postSelfRoster(handle);
        return PENDING;
    }

    @Implementation
    protected int nativeUnmuteSelf(long handle) {
        muted = false;
        postSelfRoster(handle);
        return PENDING;
    }

    @Implementation
    protected int nativeSendDTMF(long handle, char c) {
        dtmf.add(String.valueOf(c));
        return NO_ERROR;
    }

    @Implementation
    protected int nativeSetAecmMode(long handle, int aecmMode, boolean bCNG) {
        return NO_ERROR;
    }

    @Implementation
    protected int nativeSetEcStatus(long handle, int ecMode) {
        return NO_ERROR;
    }

    private void postSelfRoster(long handle) {
        List<AudioRoster> rosters = new ArrayList<>();
        rosters.add(new AudioRoster(rosterId, 1000 + handle, muted));
        NativeCalls.post(realController, "onACRostersUpdate", rosters, 0L);
    }
}
