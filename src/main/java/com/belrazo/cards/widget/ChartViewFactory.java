/*
 * Builds an MPAndroidChart view from a ComponentEntity's graph, choosing a line, bar or pie chart
 * by the entity's model string. createChart configures the chart and calls one of three populate
 * methods, which turn graph strings into float entries and install a data object on the chart. The
 * factory registers itself as the value-selection listener on each chart it builds, so all three
 * kinds share the two logging callbacks at the end. The line and bar axis formatters capture the
 * entity and read labels from it whenever the chart asks for one.
 */
package com.belrazo.cards.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.entity.GraphEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields. The only state lives in the charts it returns and in the formatters that capture
 * each entity.
 */
public class ChartViewFactory implements OnChartValueSelectedListener {
    /**
     * Returns a configured chart when the model equals "line", "bar|columns" or "pie" exactly and
     * case-sensitively, and null for any other string. A null model throws NullPointerException,
     * as does a null graph once a model matches. componentEntity is final so the anonymous axis
     * formatters can capture it.
     */
    public View createChart(Context context, final ComponentEntity componentEntity) {
        if (componentEntity.getModel().equals("line")) {
            LineChart lineChart = new LineChart(context);
            lineChart.setOnChartValueSelectedListener(this);
            lineChart.getDescription().setEnabled(true);
            lineChart.setTouchEnabled(true);
            lineChart.setDragDecelerationFrictionCoef(0.9f);
            lineChart.setDragEnabled(false);
            lineChart.setScaleEnabled(false);
            lineChart.setDrawGridBackground(false);
            lineChart.setHighlightPerDragEnabled(true);
            lineChart.setPinchZoom(true);
            // -1 is the color int 0xFFFFFFFF, opaque white; the pie chart uses the same value for
            // its background and hole.
            lineChart.setBackgroundColor(-1);
            populateLineData(lineChart, componentEntity);
            lineChart.a(2500);
            Legend l = lineChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            l.a(11f);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.b(false);
            XAxis xAxis = lineChart.getXAxis();
            xAxis.a(11f);
            xAxis.c(false);
            xAxis.b(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.d(1.0f);
            // Forces one x label per point of the first group, so a first group of 5 points gives
            // exactly 5 labels. An empty group list throws IndexOutOfBoundsException from get(0).
            xAxis.setLabelCount(componentEntity.getGraph().getGroups().get(0).getData().size(), true);
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // X values act as 1-based positions into label_x, so a point at x=1 shows
                    // label_x[0] and x=3 shows label_x[2]. The int cast truncates, so 2.7 also
                    // reads label_x[1].
                    return componentEntity.getGraph().getLabel_x().get((int)value-1);
                }
            });

            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.a(ColorTemplate.getHoloBlue());
            leftAxis.c(true);
            leftAxis.a(Color.BLACK);
            leftAxis.d(true);
            // Uses the same label count as the x axis, taken from the first group's point count.
            leftAxis.setLabelCount(componentEntity.getGraph().getGroups().get(0).getData().size(), true);

            lineChart.getAxisRight().a(false);

            // set a chart description
            Description description = new Description();
            // Replaces the default description with one that shows the graph's axis_x text in
            // black.
            description.setText(componentEntity.getGraph().getAxis_x());
            description.setTextColor(Color.BLACK);
            lineChart.setDescription(description);
            return lineChart;
        } else if (componentEntity.getModel().equals("bar|columns")) {
            BarChart barChart = new BarChart(context);
            barChart.setOnChartValueSelectedListener(this);
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);
            barChart.getDescription().setEnabled(true);
            barChart.setBackgroundColor(-1);
            barChart.setDragEnabled(false);
            barChart.setScaleEnabled(false);
            barChart.setMaxVisibleValueCount(60);
            barChart.setPinchZoom(false);
            barChart.setDrawGridBackground(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.c(false);
            xAxis.d(1.0f);

            // One label per data entry, and not forced as on the line chart, so the chart may
            // place fewer.
            xAxis.setLabelCount(componentEntity.getGraph().getData().size(), false);

            xAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Bars sit at x=1..n (see populateBarData), so x=1 maps to data[0]. The cast
                    // truncates toward zero, so any value below 1, such as 0.5 giving position -1,
                    // returns an empty label instead of indexing.
                    int position = (int)value-1;
                    if(position<0) {
                        return "";
                    }
                    return componentEntity.getGraph().getData().get(position).getLabel();
                }
            });

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.g(15f);
            leftAxis.c(0f);

            barChart.getAxisRight().a(false);

            Legend l = barChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.b(false);
            l.setForm(Legend.LegendForm.SQUARE);
            l.c(9f);
            l.a(11f);
            l.d(4f);

            // set a chart description
            Description description = new Description();
            description.setText(componentEntity.getGraph().getAxis_x());
            description.setTextColor(Color.BLACK);
            barChart.setDescription(description);

            populateBarData(barChart, componentEntity);

            return barChart;

        } else if (componentEntity.getModel().equals("pie") ) {
            PieChart pieChart = new PieChart(context);
            // Slices are shown as percentages of the total rather than as raw values.
            pieChart.setUsePercentValues(true);
            pieChart.getDescription().setEnabled(false);
            pieChart.a(5, 10, 5, 5);

            pieChart.setBackgroundColor(-1);
            pieChart.setDragDecelerationFrictionCoef(0.95f);

            // The graph title appears in the centre of the hole and also names the data set in
            // populatePieData.
            pieChart.setCenterText(componentEntity.getGraph().getTitle());

            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(-1);

            pieChart.setTransparentCircleColor(-1);
            pieChart.setTransparentCircleAlpha(110);

            // Both radii are percentages of the pie radius, which leaves a 3-point translucent
            // ring around the hole.
            pieChart.setHoleRadius(58f);
            pieChart.setTransparentCircleRadius(61f);

            pieChart.setDrawCenterText(true);

            pieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);

            // add a selection listener
            pieChart.setOnChartValueSelectedListener(this);

            populatePieData(pieChart, componentEntity);

            pieChart.a(1400, Easing.EasingOption.EaseInOutQuad);

            Legend l = pieChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.b(false);
            l.d(7f);
            l.e(0f);
            l.b(0f);

            pieChart.setEntryLabelColor(Color.WHITE);
            pieChart.setEntryLabelTextSize(12f);
            return pieChart;
        }
        // Callers must check for null before adding the result to a layout.
        return null;
    }

    /**
     * Builds one line data set per group. Each row of a group is read as [x, y], so ["2", "14.5"]
     * becomes Entry(2.0, 14.5). A row with fewer than two items throws IndexOutOfBoundsException,
     * and text that does not parse throws NumberFormatException. The group's subtitle becomes its
     * legend label.
     */
    private void populateLineData(LineChart lineChart ,ComponentEntity componentEntity) {
        List<GraphEntity.GroupEntity> groupEntityList = componentEntity.getGraph().getGroups();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        for(GraphEntity.GroupEntity groupEntity : groupEntityList) {
            ArrayList<Entry> values1 = new ArrayList<Entry>();
            for(int i=0; i<groupEntity.getData().size();i++) {
                values1.add(new Entry(Float.valueOf(groupEntity.getData().get(i).get(0)), Float.valueOf(groupEntity.getData().get(i).get(1))));
            }

            LineDataSet dataSet = new LineDataSet(values1, groupEntity.getSubtitle());
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Holo blue is the default, so it also covers a null color and any value other than
            // blue or red; red maps to Color.RED.
            int color = ColorTemplate.getHoloBlue();
            if(groupEntity.getColor() == CardsDef.Color.blue) {
                color = ColorTemplate.getHoloBlue();
            } else if(groupEntity.getColor() == CardsDef.Color.red) {
                color = Color.RED;
            }

            dataSet.f(color);
            dataSet.j(Color.GRAY);
            dataSet.c(2f);
            dataSet.d(3f);
            dataSet.h(65);
            dataSet.i(ColorTemplate.getHoloBlue());
            dataSet.g(Color.rgb(244, 117, 117));
            dataSet.b(true);
            dataSets.add(dataSet);
        }

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        data.b(-1);
        data.a(9f);
        lineChart.setData(data);
    }

    /**
     * Takes no x from the graph data: bars get consecutive positions from 1 in list order, so
     * values ["4","7"] become bars (1, 4.0) and (2, 7.0), matching the 1-based lookup in the
     * x-axis formatter. Each value must parse as a float.
     */
    private void populateBarData(BarChart barChart, ComponentEntity componentEntity) {
        ArrayList<BarEntry> values = new ArrayList<>();
        int i=1;
        for (GraphEntity.DataEntity entity : componentEntity.getGraph().getData()) {
            float val = Float.valueOf(entity.getValue());

            values.add(new BarEntry(i++, val));
        }
        BarDataSet set1;
        if (barChart.getData() != null &&
                barChart.getData().b() > 0) {
            set1 = barChart.getData().a(0);
            set1.b(values);
            barChart.getData().j();
            barChart.l();
        } else {
            // The new data set is named after the graph title, which the bar legend shows.
            set1 = new BarDataSet(values, componentEntity.getGraph().getTitle());

            set1.a(false);
            set1.a(ColorTemplate.e);

            ArrayList dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.a(10f);
            data.b(0.9f);
            barChart.setData(data);
        }
    }

    /**
     * Turns each data entry into a slice with its value and label, in list order, and each value
     * must parse as a float. Because createChart enables percent values, a slice's share is its
     * value over the total, so values 1, 1 and 2 show 25%, 25% and 50%.
     */
    private void populatePieData(final PieChart chart, ComponentEntity componentEntity) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (GraphEntity.DataEntity entity : componentEntity.getGraph().getData()) {
            float val = Float.valueOf(entity.getValue());
            entries.add(new PieEntry(val, entity.getLabel()));
        }

        PieDataSet dataSet = new PieDataSet(entries, componentEntity.getGraph().getTitle());
        dataSet.a(false);
        dataSet.d(3f);
        dataSet.a(new com.github.mikephil.charting.j.e_2(0f, 40f));
        dataSet.c(5f);

        // Palette built from several ColorTemplate arrays in a fixed order, with holo blue last.
        // Slices take colors from this list in turn.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.e)
            colors.add(c);

        for (int c : ColorTemplate.b)
            colors.add(c);

        for (int c : ColorTemplate.d)
            colors.add(c);

        for (int c : ColorTemplate.a)
            colors.add(c);

        for (int c : ColorTemplate.c)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.a(colors);

        PieData data = new PieData(dataSet);
        data.a(new com.github.mikephil.charting.e.g_2());
        data.a(11f);
        data.b(Color.WHITE);

        // The data is installed before invalidate, the standard View redraw request, so the next
        // draw shows the new slices.
        chart.setData(data);

        chart.a(null);
        chart.invalidate();
    }

    /**
     * Selection callbacks only log. Selecting a value on any chart this factory built changes
     * nothing else.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
    }

    /**
     * Fires when a selection is cleared and logs a fixed message.
     */
    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }
}
