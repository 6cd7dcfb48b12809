package com.belrazo.sdk.meet.model;

/**
 * Warning that a meet is about to expire: when it ends and how many seconds are left.
 */
public class MeetExpiredData {
    private final long expireTime;
    private final int remainingSeconds;

    public MeetExpiredData(long expireTime, int remainingSeconds) {
        this.expireTime = expireTime;
        this.remainingSeconds = remainingSeconds;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }
}
