/*
 * Gives every day one shared state drawable: the selected-day shape when checked, a ripple on API
 * 21 and later or a solid oval when pressed, and a transparent oval otherwise. shouldDecorate
 * accepts every day, so only the day view's state decides what shows.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SingleDayDecorator extends DayDrawableFactory {
    private StateListDrawable stateDrawable;
    private int selectedColor;

    public SingleDayDecorator(Context context, int selectionColor) {
        selectedColor = selectionColor;
        // mutate() gives this drawable its own state, so recoloring it does not change other users
        // of the same resource.
        LayerDrawable selectedDate = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.mxdatepicker_selected_day).mutate();
        // Layer 0 of the resource must be a GradientDrawable for this cast and recolor to work.
        GradientDrawable foreground = ((GradientDrawable) selectedDate.getDrawable(0));
        foreground.setColor(selectedColor);
        // Bounds are read from the loaded drawable and passed to the ripple.
        Rect bounds = selectedDate.getBounds();
        stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so checked wins over pressed, and
        // the empty set added last catches every other state.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                    createRippleDrawable(selectedColor, bounds));
        } else {
            //for lower version, use a oval drawable instead
            stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                    createOvalDrawable(selectedColor));
        }
        stateDrawable.addState(new int[]{}, createOvalDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade facade) {
        facade.setSelectionDrawable(stateDrawable);
    }
}
