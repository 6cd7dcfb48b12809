/*
 * Receives status messages with an integer status, and plain messages.
 */
package com.belrazo.binder.meetconfig;

public interface MessageListener {
    void onStatusMessage(int status, String message);

    void onMessage(String message);
}
