/*
 * Takes the hour and minute from the end-time picker and writes them into the date listener's
 * shared calendar. It then refreshes the fragment's end-time text and, when a meet exists, sets
 * the meet's end date.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

class EndTimeSetListener implements TimeSetListenerProxy.TimeSetCallback {

    final EndDateSetListener dateListener;

    EndTimeSetListener(EndDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int secondOfMinute) {
        // secondOfMinute is ignored, so the calendar keeps whatever seconds and milliseconds it
        // already held.
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.setMeetEndTime(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setEndDate(dateListener.calendar.getTime());
        }
    }
}
