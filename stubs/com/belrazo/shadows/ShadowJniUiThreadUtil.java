// A stand-in for the native side of mxisdkcore's UI-thread hook: a Robolectric shadow of
// JniUiThreadUtil. The stand-in core posts no native work, so a posted message ends here.
package com.belrazo.shadows;

import com.belrazo.isdk.network.JniUiThreadUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniUiThreadUtil.class)
public class ShadowJniUiThreadUtil {
    @Implementation
    protected void onUIPostMessage(long param1, long param2, long cb, long cb_owner) {
    }
}
