/*
 * Start and stop notifications, exposed through MeetConfigManager.getStartStopListener.
 */
package com.belrazo.binder.meetconfig;

public interface StartStopListener {
    void onStart();

    void onStop();
}
