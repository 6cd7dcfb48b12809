// Stand-in for the Umeng/agoo vivo push channel (not served): the vendor service is absent, so nothing registers.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
