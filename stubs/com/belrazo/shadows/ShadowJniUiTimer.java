// A stand-in for the native side of mxisdkcore's timer: a Robolectric shadow of JniUiTimer. The
// stand-in core keeps no native timers, so a tick ends here.
package com.belrazo.shadows;

import com.belrazo.isdk.network.JniUiTimer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniUiTimer.class)
public class ShadowJniUiTimer {
    @Implementation
    protected void nativeOnTimer(long pointer) {
    }
}
