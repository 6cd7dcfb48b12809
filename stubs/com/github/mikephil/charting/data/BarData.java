// Stand-in for MPAndroidChart (not served): the bars of a bar chart; b(float) = bar width.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    float barWidth = 0.85f;

    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }

    public void b(float width) {
        barWidth = width;
    }
}
