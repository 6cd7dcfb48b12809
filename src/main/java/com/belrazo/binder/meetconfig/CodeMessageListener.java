/*
 * Receives an integer code with a message; MeetConfigManager holds one instance.
 */
package com.belrazo.binder.meetconfig;

public interface CodeMessageListener {
    void onCodeMessage(int code, String message);
}
