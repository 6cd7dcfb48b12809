// Stand-in for MPAndroidChart (not served): the slices' entries and colours: d = slice space, c = selection shift.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void d(float space) {
        sliceSpace = space;
    }

    public void c(float shift) {
        selectionShift = shift;
    }
}
