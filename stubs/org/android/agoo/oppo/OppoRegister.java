// Stand-in for the Umeng/agoo oppo push channel (not served): the vendor service is absent, so nothing registers.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
