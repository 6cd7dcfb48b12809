// Stand-in for the licensed Radaee PDF library (not served): its licence check always refuses, so the
// app uses its own system PDF path.
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static boolean debug_mode;

    public static boolean Init(Context context) {
        return false;
    }

    public static void RemoveTmp() {
    }
}
