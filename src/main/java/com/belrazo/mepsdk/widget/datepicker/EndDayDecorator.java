/*
 * Marks the last day of a multi-day selection with the end-day layered drawable: a faint band in
 * the selection color under a solid foreground of full color. It gets selection changes from the
 * dialog through the base callbacks, which it logs before delegating. shouldDecorate compares each
 * day against the last entry of selectedDays.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

public class EndDayDecorator extends BaseDayDecorator {
    public EndDayDecorator(Context context, List<CalendarDay> selected, int selectionColor) {
        super(context, selected, selectionColor);
    }

    @Override
    Drawable getStateDrawable() {
        return stateDrawable;
    }

    @Override
    Drawable createDrawable(Context context) {
        // The resource must be a LayerDrawable whose layers with these ids are GradientDrawables,
        // or the casts below fail.
        backgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_end_day);

        GradientDrawable background = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        // An alpha of 26 out of 255, about 10 percent opacity, gives the light band behind the end
        // circle.
        background.setColor(Color.argb(26, Color.red(selectionColor), Color.green(selectionColor), Color.blue(selectionColor)));

        GradientDrawable foreground = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.forground_dateShapeItem);
        foreground.setColor(selectionColor);

        stateDrawable = new StateListDrawable();
        // Checked days show the layered shape. Any other state matches the empty state set and
        // draws a transparent oval.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, backgroundDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));

        // The base constructor ignores this return value; the drawables are reached through the
        // fields.
        return backgroundDrawable;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay day, boolean selected) {
        Log.d("SelectedEndDayDecorator", "onDateSelected(), date: " + ((day != null) ? day.toString() : "null") + ", selected: " + selected);
        super.onDateSelected(widget, day, selected);
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        Log.d("SelectedEndDayDecorator", "onRangeSelected(), dates size: " + ((dates != null) ? String.valueOf(dates.size()) : "null"));
        super.onRangeSelected(widget, dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Log.d("SelectedEndDayDecorator", "shouldDecorate"+ ((day != null) ? day.toString() : "null"));
        int size = selectedDays.size();
        // A size above one excludes single-day selections. For example, a selection D1 to D4
        // decorates only D4, the last entry as delivered.
        return size > 1 && day.equals(selectedDays.get(size - 1));
    }
}
