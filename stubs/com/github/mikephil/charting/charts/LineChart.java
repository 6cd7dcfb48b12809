// Stand-in for MPAndroidChart (not served): a line chart drawn as plain polylines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData data = getData();
        if (data == null) {
            return;
        }
        float maxX = 1f;
        float maxY = 1f;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : ((LineDataSet) set).getValues()) {
                maxX = Math.max(maxX, entry.getX());
            }
            maxY = maxY(((LineDataSet) set).getValues(), maxY);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> values = ((LineDataSet) set).getValues();
            paint.setColor(((LineDataSet) set).colorAt(0));
            for (int i = 1; i < values.size(); i++) {
                Entry a = values.get(i - 1);
                Entry b = values.get(i);
                canvas.drawLine(a.getX() / maxX * getWidth(), getHeight() - a.getY() / maxY * getHeight(),
                        b.getX() / maxX * getWidth(), getHeight() - b.getY() / maxY * getHeight(), paint);
            }
        }
    }
}
