/*
 * Orders CalendarDay values chronologically; the base decorator uses it to sort selected days.
 */
package com.belrazo.mepsdk.widget.datepicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Class used to compare CalendarDays
 */
public class CalendarDayComparator implements Comparator<CalendarDay>, Serializable {
    @Override
    public int compare(CalendarDay lhs, CalendarDay rhs) {
        // Only isBefore is checked, so equal days return 1, the same result as a later lhs.
        if (lhs.isBefore(rhs)) {
            return -1;
        }
        return 1;
    }
}
