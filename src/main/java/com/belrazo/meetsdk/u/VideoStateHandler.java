/*
 * A Meeting type that also declares a Callback, which receives the meeting whose state changed.
 */
package com.belrazo.meetsdk.u;

import com.belrazo.meetsdk.Meeting;

public interface VideoStateHandler extends Meeting {
    interface Callback {
        void onStateChanged(Meeting meeting);
    }
}
