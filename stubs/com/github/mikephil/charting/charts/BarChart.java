// Stand-in for MPAndroidChart (not served): a bar chart drawn as plain rectangles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawBarShadow(boolean draw) {
        drawBarShadow = draw;
    }

    public void setDrawValueAboveBar(boolean draw) {
        drawValueAboveBar = draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null || data.b() == 0) {
            return;
        }
        BarDataSet set = data.a(0);
        int count = set.getValues().size();
        if (count == 0) {
            return;
        }
        float maxY = maxY(set.getValues(), 1f);
        float slot = getWidth() / (float) count;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            BarEntry entry = set.getValues().get(i);
            paint.setColor(set.colorAt(i));
            float top = getHeight() - entry.getY() / maxY * getHeight();
            canvas.drawRect(i * slot + slot * 0.1f, top, (i + 1) * slot - slot * 0.1f, getHeight(), paint);
        }
    }
}
