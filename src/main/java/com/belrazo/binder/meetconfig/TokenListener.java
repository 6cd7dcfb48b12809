/*
 * Receives a token string; exposed through MeetConfigManager.getTokenListener.
 */
package com.belrazo.binder.meetconfig;

public interface TokenListener {
    void onToken(String token);
}
