package com.belrazo.audio;

import com.belrazo.mxtp.TPConfig;

/**
 * Settings of one audio join: the session's transport settings and whether to join muted.
 */
public class AudioConfig {
    public TPConfig tpConfig = new TPConfig();
    public boolean bJoinMuted;

    @Override
    public String toString() {
        return "AudioConfig={" + tpConfig + " [bJoinMuted=" + bJoinMuted + "]}";
    }
}
