// Stand-in for MPAndroidChart (not served): the data sets of a chart: a(float) = value text size, b(int) = value text colour,
// b() = data set count, a(int) = data set at, j() = data changed.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.e.g_2;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {
    protected final List<T> dataSets = new ArrayList<>();
    float valueTextSize = 10f;
    int valueTextColor = Color.BLACK;
    g_2 valueFormatter;

    protected ChartData(List<? extends T> dataSets) {
        this.dataSets.addAll(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void a(float size) {
        valueTextSize = size;
    }

    public void b(int color) {
        valueTextColor = color;
    }

    public int b() {
        return dataSets.size();
    }

    public T a(int index) {
        return dataSets.get(index);
    }

    public void j() {
    }

    public void a(g_2 formatter) {
        valueFormatter = formatter;
    }
}
