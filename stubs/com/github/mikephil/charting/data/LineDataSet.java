// Stand-in for MPAndroidChart (not served): a line's entries and style: f = colour, j = circle colour, c = line width, d = circle radius,
// h = fill alpha, i = fill colour, g = highlight colour, b = circle hole.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    float lineWidth = 1f;
    private int circleColor;
    private float circleRadius = 4f;
    private int fillAlpha = 85;
    private int fillColor;
    private int highlightColor;
    private boolean circleHole = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void f(int color) {
        colors.clear();
        colors.add(color);
    }

    public void j(int color) {
        circleColor = color;
    }

    public void c(float width) {
        lineWidth = width;
    }

    public void d(float radius) {
        circleRadius = radius;
    }

    public void h(int alpha) {
        fillAlpha = alpha;
    }

    public void i(int color) {
        fillColor = color;
    }

    public void g(int color) {
        highlightColor = color;
    }

    public void b(boolean hole) {
        circleHole = hole;
    }
}
