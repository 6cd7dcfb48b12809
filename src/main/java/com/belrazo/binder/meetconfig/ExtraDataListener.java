/*
 * Receives keyed data with extras; exposed through MeetConfigManager.getExtraDataListener.
 */
package com.belrazo.binder.meetconfig;

import android.os.Bundle;

public interface ExtraDataListener {
    void onExtraData(String key, Bundle extras);
}
