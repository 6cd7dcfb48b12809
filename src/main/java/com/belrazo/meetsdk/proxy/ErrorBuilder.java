/*
 * Maps an error type and code reported by the media layer to a MeetError, falling back to code 1
 * when no rule matches.
 */
package com.belrazo.meetsdk.proxy;

import com.belrazo.audio.AudioErrorCode;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.error.MeetErrorImpl;

public final class ErrorBuilder {
    public static MeetError mapError(final MeetSdk.MediaType mediaType, final int errorType, final int errorCode) {
        MeetError meetError = MeetErrorImpl.fromCode(1);
        // Type 10 maps only codes 31 and 32, and every other code keeps the default. For any other
        // type, the type is ignored and the code is compared with AudioErrorCode values in order,
        // first match winning. Example: type 10, code 31 with a video media type gives 1283.
        if (errorType == 10) {
            switch (errorCode) {
                case 31:
                    meetError = mediaType == MeetSdk.MediaType.Audio ?
                            MeetErrorImpl.fromCode(1027) :
                            MeetErrorImpl.fromCode(1283);
                    break;
                case 32:
                    meetError = MeetErrorImpl.fromCode(1028);
                    break;
            }
        } else if (errorCode == AudioErrorCode.NETWORK_PROXY_PASSWD.getValue()
                || errorCode == AudioErrorCode.NETWORK_PROXY_FAILED.getValue()) {
            meetError = MeetErrorImpl.fromCode(3);
        } else if (errorCode == AudioErrorCode.INVALID_STATE.getValue()) {
            meetError = MeetErrorImpl.fromCode(1030);
        } else if (errorCode == AudioErrorCode.TIMEOUT_JOINSERVER.getValue()) {
            meetError = MeetErrorImpl.fromCode(1031);
        } else if (errorCode == AudioErrorCode.INTERNAL_SERVER.getValue()) {
            meetError = MeetErrorImpl.fromCode(1033);
        } else if (errorCode == AudioErrorCode.AUDIO_CREATE_WEBRTC.getValue()) {
            meetError = MeetErrorImpl.fromCode(1034);
        } else if (errorCode == AudioErrorCode.AUDIO_DEVICE_PLAYBACK.getValue()
                || errorCode == AudioErrorCode.AUDIO_DEVICE_RECORDING.getValue()) {
            meetError = MeetErrorImpl.fromCode(1032);
        }
        return meetError;
    }
}
