// Stand-in for the Umeng/agoo xiaomi push channel (not served): the vendor service is absent, so nothing registers.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
