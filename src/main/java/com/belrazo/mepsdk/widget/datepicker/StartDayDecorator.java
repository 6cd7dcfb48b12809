/*
 * Paints the day at index 0 of the selected days as the start of a selection. createDrawable
 * prepares two looks from the selection color. One is a layered start-day shape with a faint
 * background and a solid foreground, wrapped in a state list that is shown only while the cell is
 * checked. The other is a separate selected-day layer for single picks. getStateDrawable chooses
 * between them by the inherited isRangeSelection flag.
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

public class StartDayDecorator extends BaseDayDecorator {

    private LayerDrawable selectedLayer;

    public StartDayDecorator(Context context, List<CalendarDay> days, int selectionColor) {
        super(context, days, selectionColor);
    }

    @Override
    Drawable createDrawable(Context context) {
        backgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_start_day);
        GradientDrawable backgroundShape = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        GradientDrawable foregroundShape = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.forground_dateShapeItem);

        // The background gets alpha 26 of the selection color, while the foreground keeps the
        // color with its own alpha.
        backgroundShape.setColor(Color.argb(26, Color.red(selectionColor), Color.green(selectionColor), Color.blue(selectionColor)));
        foregroundShape.setColor(selectionColor);

        stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, backgroundDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));

        // mutate() gives this layer its own state, so tinting layer 0 does not recolor other
        // drawables loaded from the same resource.
        selectedLayer = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_selected_day).mutate();
        GradientDrawable selectedDrawable = (GradientDrawable) (selectedLayer).getDrawable(0);
        selectedDrawable.setColor(selectionColor);

        return backgroundDrawable;
    }

    @Override
    Drawable getStateDrawable() {
        if (isRangeSelection) {
            return stateDrawable;
        } else {
            return selectedLayer;
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay day, boolean selected) {
        Log.d("SelectedDayDecorator", "onDateSelected(), date: " + (day != null ? day.toString() : "null") + ", selected: " + selected);
        // Logs the event, then leaves all selection handling to the base class.
        super.onDateSelected(widget, day, selected);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // An empty list decorates nothing; otherwise only the day equal to index 0 matches,
        // whether or not a range is being built.
        return selectedDays.size() > 0 && day.equals(selectedDays.get(0));
    }
}
