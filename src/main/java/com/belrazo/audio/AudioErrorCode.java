package com.belrazo.audio;

/**
 * Result codes of the audio engine, with the numbers the native side reports.
 */
public enum AudioErrorCode {
    INVALID_PARAM(-1),
    NO_ERROR(0),
    TIMEOUT_JOINSERVER(1),
    INVALID_STATE(2),
    INTERNAL(3),
    NETWORK_PROXY_FAILED(9),
    NETWORK_PROXY_PASSWD(13),
    AUDIO_CREATE_WEBRTC(101),
    AUDIO_DEVICE_PLAYBACK(102),
    AUDIO_DEVICE_RECORDING(103),
    INTERNAL_SERVER(500);

    private final int value;

    AudioErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code maps to INTERNAL.
     */
    public static AudioErrorCode valueOf(int value) {
        for (AudioErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return INTERNAL;
    }
}
