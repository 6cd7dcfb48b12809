package com.belrazo.audio;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXTracer;

import java.util.List;

/**
 * Audio Controller controls to join or leave Mixer. Also you can control your
 * & other user mute status and do other actions like send DTMF codes.
 */
public abstract class AudioController {

    static {
        // Runs once when the class is first initialized, before any instance exists. The tracer is
        // set up first so it is ready before the native audio library loads. If the library cannot
        // be found, class initialization fails, and every later use of this class throws.
        MXTracer.init();
        System.loadLibrary("mxaudio");
    }

    /**
     * The numeric values are fixed per constant and do not depend on declaration order. Reordering
     * the constants leaves getValue and valueOf(int) unchanged.
     */
    public enum AudioStatus {
        /* Not-Join, user not do join to audio session */
        NotJoin(0),
        /* classic audio session AudioStatus */
        Muted(1), Unmuted(2);

        private int value;

        /**
         * Constructor
         *
         * @param v numeric status value
         */
        private AudioStatus(int v) {
            this.value = v;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * This overload takes an int, so it does not hide the generated valueOf(String), which
         * still looks up constants by name. The lookup is a linear scan over the three constants.
         */
        public static AudioStatus valueOf(int val) {
            for (AudioStatus as : AudioStatus.values()) {
                if (as.getValue() == val) {
                    return as;
                }
            }
            // Any number that matches no constant maps to NotJoin rather than throwing. For
            // example, valueOf(7) returns NotJoin, and so does valueOf(0).
            return NotJoin;
        }
    }

    /**
     * Audio session state
     */
    public enum AudioSessionState {
        // Init state, used to init by enum
        None(0),
        // The AudioSession is joining
        Joining(1),
        // The AudioSession is joined
        Joined(2),
        // The AudioSession is leaving
        Leaving(3),
        // The AudioSession is left
        Left(4);

        private int value;

        /**
         * Constructor
         *
         * @param v numeric state value
         */
        private AudioSessionState(int v) {
            this.value = v;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * This is a linear scan over the five constants. It relies on every constant having a
         * distinct number, because the first match wins.
         */
        public static AudioSessionState valueOf(int val) {
            for (AudioSessionState as : AudioSessionState.values()) {
                if (as.getValue() == val) {
                    return as;
                }
            }
            // Unknown numbers fall back to None instead of throwing. For example, valueOf(9)
            // returns None. Callers therefore cannot tell an unknown state from the real initial
            // state.
            return None;
        }
    }

    /**
     * Audio Controller Callbacks.
     */
    public interface OnACEventListener {

        /**
         * called when occur some error on controller.
         *
         * @param error
         */
        public void onACError(final AudioController ac, final AudioErrorCode error);

        /**
         * down infos audio rosters network info.
         *
         * @param ac controller
         * @param networks roster network info.
         */
        public void onACRosterNetworkInfo(final AudioController ac, final AudioRosterNetwork[] networks);

        /**
         * down active speaker
         *
         * @param ac controller
         * @param ssrcs speaker ssrcs
         * @param ptNames speaker full names.
         */
        public void onACActiveSpeakers(final AudioController ac, final long[] ssrcs, final String[] ptNames);

        /**
         * down roster update notification
         *
         * @param ac controller
         * @param prs roster infos.
         * @param timestamp
         */
        public void onACRostersUpdated(final AudioController ac,
                final List<AudioRoster> prs, long timestamp);

        /**
         * down rosters left info for participant logout, close UI when you
         * received this callback.
         *
         * @param ac controller
         * @param prs
         */
        public void onACRostersLeft(final AudioController ac, final List<AudioRoster> prs);

        /**
         * down audio session state change event
         *
         * @param ac controller
         * @param state newest audio session state
         */
        public void onACStatusNotification(final AudioController ac, final AudioSessionState state);

        /**
         * down audio device volume level change event
         *
         * @param ac controller
         * @param devType device type
         * @param volLevel volume level value
         */
        public void onACDeviceVolumeLevel(final AudioController ac, final long devType, final long volLevel);

    }

    /**
     * Audio session action callback.
     */
    public interface ApiCallback {
        /**
         * called when success for start action with audio controller api.
         */
        public void onSuccess();

        /**
         * called when failed for start action with audio controller api.
         *
         * @param errorCode the error code.
         */
        public void onFailed(AudioErrorCode errorCode);
    }

    /**
     * Holds the only instance handed out by getInstance. It stays null before the first call and
     * again after releaseInstance.
     */
    private static AudioController smAudioController = null;

    /**
     * get Audio controller instance
     *
     * @param ctx application context.
     * @param cb audio controller event listener sink.
     * @return controller instance or exception for error.
     * @throws Exception
     */
    public static AudioController getInstance(final Context ctx, final OnACEventListener cb)
            throws Exception {
        // Lazy singleton with no synchronization. If two threads call this at the same time on
        // first use, both can construct an implementation, and one of them is lost. Once an
        // instance exists, the context and listener passed to later calls are ignored until
        // releaseInstance.
        if (smAudioController == null) {
            smAudioController = new AudioControllerImpl(ctx, cb);
        }
        return smAudioController;
    }

    /**
     * release the audio controller.
     */
    public static void releaseInstance() {
        // The cast holds because getInstance is the only place the field is assigned, and it
        // always creates an AudioControllerImpl. The field is cleared after releaseMe, so the next
        // getInstance builds a fresh controller. Calling this with no live instance does nothing.
        if (smAudioController != null) {
            ((AudioControllerImpl) smAudioController).releaseMe();
            smAudioController = null;
        }
    }

    /**
     * set aec mode.
     *
     * @param mode aec mode.
     */
    public abstract void setAECMode(final int mode);

    /**
     * join audio mixer
     *
     * @param cfg audio parameters
     * @param proxy network proxy
     * @param cb callback
     */
    public abstract void joinAudio(final AudioConfig cfg, final NetworkProxy proxy, final ApiCallback cb);

    /**
     * leave audio mixer
     *
     * @param cb callback
     */
    public abstract void leaveAudio(final ApiCallback cb);

    /**
     * mute user audio
     *
     * @param id user identity
     * @param cb callback
     */
    public abstract void mutePeer(final String id, final ApiCallback cb);

    /**
     * mute user audio
     *
     * @param pr user id
     * @param cb callback
     */
    public abstract void mutePeer(final Long pr, final ApiCallback cb);

    /**
     * unmute user audio
     *
     * @param id user identity
     * @param cb callback
     */
    public abstract void unmutePeer(final String id, final ApiCallback cb);

    /**
     * unmute user audio
     *
     * @param id user id
     * @param cb callback
     */
    public abstract void unmutePeer(final Long id, final ApiCallback cb);

    /**
     * check is self mute
     *
     * @return true for mute.
     */
    public abstract boolean isMuted();

    /**
     * mute self audio
     *
     * @param cb callback
     */
    public abstract void muteSelf(final ApiCallback cb);

    /**
     * unmute self audio
     *
     * @param cb callback
     */
    public abstract void unmuteSelf(final ApiCallback cb);

    /**
     * mute all users
     *
     * @param cb callback
     */
    public abstract void muteAll(final ApiCallback cb);

    /**
     * get user audio status by user id
     *
     * @param id user id
     * @return audio status
     */
    public abstract AudioStatus getAudioStatusById(final String id);

    /**
     * get user audio status by user audio ssrc
     *
     * @param ssrc user ssrc
     * @return audio status
     */
    public abstract AudioStatus getAudioStatusBySSRC(final long ssrc);

    /**
     * send dtmf code to mixer
     *
     * @param code dtmf code
     * @param cb callback
     */
    public abstract void sendDTMF(final char code, final ApiCallback cb);

    /**
     * get self audio ssrc.
     *
     * @return audio ssrc
     */
    public abstract long getSSRC();

}
