// Stand-in for the Umeng/agoo huawei push channel (not served): the vendor service is absent, so nothing registers.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
