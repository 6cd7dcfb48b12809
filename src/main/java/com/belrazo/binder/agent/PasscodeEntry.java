package com.belrazo.binder.agent;

/**
 * Cached passcode record of a desktop.
 */
public class PasscodeEntry {
    private String key;
    private String passcode;
    private long timestamp;
    private boolean verified;

    /**
     * Specify if the passcode is verified.
     * @param verified true if the passcode is verified
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * @return cached passcode
     */
    public String getPasscode() {
        return passcode;
    }

    /**
     * @return time of the last operation
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return true if specified passcode is verified. otherwise, false.
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * @return key identifying the desktop
     */
    public String getKey() {
        return key;
    }

    /**
     * Null is never stored here by the manager; an empty passcode removes the record instead.
     */
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
