/*
 * Receives a message with extras; exposed through MeetConfigManager.getExtraMessageHandler.
 */
package com.belrazo.binder.meetconfig;

import android.os.Bundle;

public interface ExtraMessageHandler {
    void onExtraMessage(String message, Bundle extras);
}
