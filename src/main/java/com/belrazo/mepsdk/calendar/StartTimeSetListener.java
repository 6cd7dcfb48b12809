/*
 * Applies the picked start time to the shared calendar and derives a default end one hour later.
 * The fragment's text and the meet are updated for both.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

class StartTimeSetListener implements TimeSetListenerProxy.TimeSetCallback {

    final StartDateSetListener dateListener;

    StartTimeSetListener(StartDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int secondOfMinute) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        // Read before the start is replaced, so the day comparison below sees the previous start.
        long oldTime = dateListener.fragment.mMeetInfo.getStartDate().getTime();

        dateListener.fragment.setMeetStartTime(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setStartDate(dateListener.calendar.getTime());
        }

        // This changes the shared calendar, so from here on it holds the end: a 09:00 start gives
        // a 10:00 end.
        dateListener.calendar.add(Calendar.HOUR_OF_DAY, 1);
        dateListener.fragment.setMeetEndTime(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setEndDate(dateListener.calendar.getTime());
        }
        // Only a change of day refreshes the repeat labels; a move within the same day leaves them
        // as they are.
        if (!DateTimeUtil.isSameDay(dateListener.fragment.mMeetInfo.getStartDate().getTime(), oldTime)) {
            dateListener.fragment.adjustRepeatForTimeZone();
        }
    }
}
