// Stand-in for MPAndroidChart (not served): the percent value formatter under the name the code uses.
package com.github.mikephil.charting.e;

import java.text.DecimalFormat;

public class g_2 {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String format(float value) {
        return format.format(value) + " %";
    }
}
