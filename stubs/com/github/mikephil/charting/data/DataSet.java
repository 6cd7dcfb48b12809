// Stand-in for MPAndroidChart (not served): a labelled list of entries and their colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.j.e_2;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> values = new ArrayList<>();
    protected final List<Integer> colors = new ArrayList<>();
    private final String label;
    private boolean drawIcons = true;
    private e_2 iconsOffset;

    protected DataSet(List<T> values, String label) {
        this.values.addAll(values);
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public int colorAt(int index) {
        return colors.get(index % colors.size());
    }

    public void b(List<T> values) {
        this.values.clear();
        this.values.addAll(values);
    }

    public void a(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void a(int[] colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void a(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void a(e_2 offset) {
        iconsOffset = offset;
    }
}
