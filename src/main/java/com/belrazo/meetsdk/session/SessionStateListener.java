/*
 * Callbacks for a session that starts, stops or ends.
 */
package com.belrazo.meetsdk.session;

public interface SessionStateListener {
    void onStarted();
    void onStopped();
    void onEnded();
}
