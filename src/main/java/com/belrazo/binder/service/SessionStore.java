package com.belrazo.binder.service;

public interface SessionStore {

    /**
     * Get the active session id of this device.
     *
     * @return the session id.
     */
    String getSessionId();

    /**
     * Check if given session ID is valid.
     *
     * @param sessionId the session ID to check
     * @param cb        receives the result of the check
     */
    void checkExists(final String sessionId, final Callback<Boolean> cb);
}
