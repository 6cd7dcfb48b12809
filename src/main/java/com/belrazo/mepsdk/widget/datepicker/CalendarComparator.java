/*
 * Orders Calendar objects by their natural time order; the dialog uses it to sort preset range
 * dates.
 */
package com.belrazo.mepsdk.widget.datepicker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Compares two Calendars based on their natural order.
 *
 */
public class CalendarComparator implements Comparator<Calendar>, Serializable {

    @Override
    public int compare(Calendar lhs, Calendar rhs) {
        // If either side is null, the pair counts as equal instead of throwing.
        if (lhs != null && rhs != null) {
            return lhs.compareTo(rhs);
        }
        return 0;
    }
}
