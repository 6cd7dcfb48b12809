/*
 * Holds one participant's audio state, keyed by roster id and/or SSRC.
 */
package com.belrazo.audio;

public class AudioRoster {
    public String  rosterId;
    public long    ssrc;
    public boolean isMuted;

    public AudioRoster(long ssrc, boolean isMuted) {
        this.ssrc = ssrc;
        this.isMuted = isMuted;
    }

    public AudioRoster(String rosterId, long ssrc, boolean isMuted) {
        this.rosterId = rosterId;
        this.ssrc = ssrc;
        this.isMuted = isMuted;
    }

    /**
     * Shows rosterId when one is set, otherwise the SSRC.
     */
    public String toString() {
        if(rosterId!=null) {
            return "AudioRoster:{ [rosterId=" + rosterId + "] [isMuted=" + isMuted +"]}";
        }
        return "AudioRoster:{ [ssrc=" + ssrc + "] [isMuted=" + isMuted +"]}";
    }
}
