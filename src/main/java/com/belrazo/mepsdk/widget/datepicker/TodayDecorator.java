/*
 * Draws a today marker on the current date only while that date is not among the selected days, so
 * the selection styling takes precedence. The date and the light or dark drawable are fixed once
 * in the constructor. decorate sets the background itself, and the two drawable hooks return null.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class TodayDecorator extends BaseDayDecorator {
    private LayerDrawable todayDrawable;
    private CalendarDay today;

    public TodayDecorator(Context context, List<CalendarDay> days) {
        super(context, days);
        today = CalendarDay.today();

        // The dark drawable is used only on API 29 (Q) or newer with night mode active; older
        // versions always get the light one.
        boolean isNightMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && AppUiUtils.isNightMode(context);
        if (isNightMode) {
            todayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today_dark);
        } else {
            todayDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today);
        }
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return today != null
                && today.equals(day)
                && !selectedDays.contains(today);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(todayDrawable);
    }

    @Override
    Drawable getStateDrawable() {
        return null;
    }

    @Override
    Drawable createDrawable(Context context) {
        return null;
    }
}
