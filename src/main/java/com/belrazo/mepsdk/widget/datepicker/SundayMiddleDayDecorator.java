/*
 * Marks Sundays strictly between the first and last selected days, using the left-edge middle-day
 * background tinted from the selection color and black text. createDrawable prepares the faint
 * tinted layer and a state list that switches to it when the cell is checked and to a transparent
 * oval otherwise. shouldDecorate filters the days, getStateDrawable returns the state list, and
 * decorate layers the text color over the base decoration.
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

import java.util.List;

public class SundayMiddleDayDecorator extends BaseDayDecorator {
    public SundayMiddleDayDecorator(Context context, List<CalendarDay> days, int selectionColor) {
        super(context, days, selectionColor);
    }

    @Override
    Drawable createDrawable(Context context) {
        backgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day_left_edge);
        GradientDrawable backgroundShape = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        // Alpha 26 leaves roughly a tenth of the opacity; e.g. a selectionColor of (0,0,255)
        // becomes argb(26,0,0,255).
        backgroundShape.setColor(Color.argb(26, Color.red(selectionColor), Color.green(selectionColor), Color.blue(selectionColor)));

        stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, backgroundDrawable);
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));
        return backgroundDrawable;
    }

    @Override
    Drawable getStateDrawable() {
        return stateDrawable;
    }

    // Days strictly inside a selected range that fall on a Sunday
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // At least three days are needed, because index 0 and the last index are treated as the
        // range ends. The month gets one added since LocalDate.of expects 1 to 12, e.g. 11 becomes
        // 12.
        int size = selectedDays.size();
        return size > 2
                && !day.equals(selectedDays.get(0))
                && !day.equals(selectedDays.get(size - 1))
                && selectedDays.contains(day)
                && org.threeten.bp.LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay()).getDayOfWeek().getValue() == org.threeten.bp.DayOfWeek.SUNDAY.getValue();
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }
}
