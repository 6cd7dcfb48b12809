/*
 * Finishes the start time. It sets hour and minute on the shared Calendar, stores that as the new
 * start, and sets the end one hour later. When the start moves to a different day, it asks the
 * fragment to refresh repeat info.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

class StartTimeHandler implements TimeSetListenerProxy.TimeSetCallback {
    final StartDateHandler startDateHandler;

    StartTimeHandler(StartDateHandler startDateHandler) {
        this.startDateHandler = startDateHandler;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        startDateHandler.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        startDateHandler.calendar.set(Calendar.MINUTE, minute);
        // Captured before the update so the day comparison at the end can tell whether the start
        // changed day.
        long oriStartTime = startDateHandler.fragment.meetInfo.getStartDate().getTime();
        startDateHandler.fragment.setMeetStartTimes(startDateHandler.calendar.getTimeInMillis());
        if (startDateHandler.fragment.meetInfo != null) {
            startDateHandler.fragment.meetInfo.setStartDate(startDateHandler.calendar.getTime());
        }
        // This moves the shared calendar itself, which from here on holds the end; for example, a
        // start of 09:30 gives an end of 10:30.
        startDateHandler.calendar.add(Calendar.HOUR_OF_DAY, 1);
        startDateHandler.fragment.setMeetEndTimes(startDateHandler.calendar.getTimeInMillis());
        if (startDateHandler.fragment.meetInfo != null) {
            startDateHandler.fragment.meetInfo.setEndDate(startDateHandler.calendar.getTime());
        }
        if (!DateTimeUtil.isSameDay(startDateHandler.fragment.meetInfo.getStartDate().getTime(), oriStartTime)) {
            startDateHandler.fragment.refreshRepeatInfo();
        }
    }
}
