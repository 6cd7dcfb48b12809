/*
 * Highlights the interior weekdays of a selected range with the light band of the middle-day
 * drawable and draws their text in black. The first and last selected days, and Saturdays and
 * Sundays inside the range, are not matched.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.DayOfWeek;

import java.util.List;

public class MiddleDayDecorator extends BaseDayDecorator {
    public MiddleDayDecorator(Context context, List<CalendarDay> selected, int selectionColor) {
        super(context, selected, selectionColor);
    }

    @Override
    Drawable getStateDrawable() {
        return stateDrawable;
    }

    @Override
    Drawable createDrawable(Context context) {
        backgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(
                context, R.drawable.mxdatepicker_middle_day);

        GradientDrawable background = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        // An alpha of 26 out of 255 gives the same faint band that EndDayDecorator uses.
        background.setColor(Color.argb(26, Color.red(selectionColor), Color.green(selectionColor), Color.blue(selectionColor)));

        stateDrawable = new StateListDrawable();
        // Checked days get the band; every other state falls through to a transparent oval.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, backgroundDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));
        return backgroundDrawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int size = selectedDays.size();
        // Needs at least three selected days. The day must be in the list but not first or last,
        // and contains scans the list for each day checked.
        if (size > 2 && !day.equals(selectedDays.get(0)) &&
                !day.equals(selectedDays.get(size - 1)) && selectedDays.contains(day)) {
            // CalendarDay months here are 0-based, so 1 is added for LocalDate; for example, month
            // 0 becomes LocalDate month 1.
            int dayOfWeek = org.threeten.bp.LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay()).getDayOfWeek().getValue();
            // Saturdays and Sundays inside the range return false, so this decorator leaves them
            // untouched.
            if (dayOfWeek == DayOfWeek.SATURDAY.getValue() ||
                    dayOfWeek == DayOfWeek.SUNDAY.getValue()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade facade) {
        super.decorate(facade);
        // After the base sets the selection drawable, a black text span is added.
        facade.addSpan(new ForegroundColorSpan(Color.BLACK));
    }
}
