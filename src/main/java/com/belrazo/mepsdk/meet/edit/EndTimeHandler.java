/*
 * Finishes the end time chosen after EndDateHandler's date step. It sets hour and minute on that
 * handler's Calendar, passes the result to the fragment, and stores it as the end date when
 * meetInfo exists.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.ui.util.TimeSetListenerProxy;

import java.util.Calendar;

class EndTimeHandler implements TimeSetListenerProxy.TimeSetCallback {
    final EndDateHandler endDateHandler;

    EndTimeHandler(EndDateHandler endDateHandler) {
        this.endDateHandler = endDateHandler;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        endDateHandler.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        endDateHandler.calendar.set(Calendar.MINUTE, minute);
        // The picker's seconds argument is not applied, so the calendar keeps whatever seconds it
        // already had.
        endDateHandler.fragment.setMeetEndTimes(endDateHandler.calendar.getTimeInMillis());
        if (endDateHandler.fragment.meetInfo != null) {
            endDateHandler.fragment.meetInfo.setEndDate(endDateHandler.calendar.getTime());
        }
    }
}
