/*
 * Handles the end date picked on the schedule-meet screen and opens a time picker straight after
 * it. The calendar that showEndDatePicker builds is kept here and shared with the
 * EndTimeSetListener created below. That listener writes the hour and minute into the same
 * calendar, so the date set here and the time set there form one value before it goes back to the
 * fragment.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

    final Calendar calendar;
    final ScheduleMeetFragment fragment;

    EndDateSetListener(ScheduleMeetFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(new EndTimeSetListener(this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
        // The picker shows no seconds and uses steps of one hour and five minutes.
        timePickerDialog.enableSeconds(false);
        timePickerDialog.setTimeInterval(1, 5);

        Calendar d  = Calendar.getInstance(fragment.timeZoneInfo.getTimeZone());
        d.setTimeInMillis(fragment.mMeetInfo.getStartDate().getTime());
        timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());

        // If the end falls on the start's day, the earliest allowed time is the start's hour,
        // minute and second; for example, a 14:30 start makes 14:30 the earliest end. On any other
        // day the earliest time is midnight.
        if (DateTimeUtil.isSameDay(calendar, d)) {
            timePickerDialog.setMinTime(d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE), d.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }

        timePickerDialog.setThemeDark(AppUiUtils.isNightMode(fragment.getContext()));
        AppUiUtils.showTimePicker(fragment, timePickerDialog, "Timepickerdialog");
    }
}
