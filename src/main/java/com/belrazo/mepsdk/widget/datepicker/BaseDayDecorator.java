/*
 * Shared base for the range-selection decorators. It holds the list of currently selected days,
 * which the single-date and range callbacks replace. It also hands each decorated day the state
 * drawable that a subclass builds. Subclasses build their drawables in createDrawable, which the
 * constructor calls once, and decide for each day in shouldDecorate by reading selectedDays.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDayDecorator implements DayViewDecorator, OnDateSelectedListener, OnRangeSelectedListener {
    protected StateListDrawable stateDrawable;
    protected LayerDrawable backgroundDrawable;
    protected List<CalendarDay> selectedDays;
    protected int selectionColor = 0;
    protected boolean isRangeSelection = false;

    public BaseDayDecorator(Context context, List<CalendarDay> selected) {
        this(context, selected, 0);
    }

    /**
     * A null or empty list is replaced by a fresh one. A non-empty list is kept as given, so later
     * clear and add calls also change the caller's list.
     */
    public BaseDayDecorator(Context context, List<CalendarDay> selected, int selectionColor) {
        if (selected == null || selected.size() <= 0) {
            this.selectedDays = new ArrayList<>(0);
        } else {
            this.selectedDays = selected;
        }
        // Assigned before createDrawable so that subclasses tint their drawables with this color
        // rather than the default 0.
        this.selectionColor = selectionColor;
        createDrawable(context);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // The previous selection is dropped and at most the one newly selected date remains. A
        // deselect leaves the list empty.
        selectedDays.clear();
        isRangeSelection = false;
        if (selected) {
            selectedDays.add(date);
            if (selectedDays.size() > 1) {
                Collections.sort(selectedDays, new CalendarDayComparator());
            }
        }
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        // Replaces the selection with the whole range in the order the widget delivers it. A null
        // list leaves the selection empty.
        selectedDays.clear();
        isRangeSelection = true;
        if (dates != null) {
            selectedDays.addAll(dates);
        }
    }

    @Override
    public void decorate(DayViewFacade facade) {
        // Every day that passes shouldDecorate gets the same state drawable. Which of its states
        // shows depends on the day view's own state, such as checked.
        facade.setSelectionDrawable(getStateDrawable());
    }

    protected Drawable createOvalDrawable(int selectionColor) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(selectionColor);
        return drawable;
    }

    abstract Drawable getStateDrawable();

    abstract Drawable createDrawable(Context context);
}
