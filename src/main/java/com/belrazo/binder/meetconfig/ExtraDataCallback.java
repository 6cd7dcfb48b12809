/*
 * Receives a named event with extras; exposed through MeetConfigManager.getEventCallback.
 */
package com.belrazo.binder.meetconfig;

import android.os.Bundle;

public interface ExtraDataCallback {
    void onExtraEvent(String event, Bundle extras);
}
