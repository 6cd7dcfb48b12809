/*
 * Handles the day picked for a meeting's start. It writes that day into a shared Calendar, then
 * opens a time picker, with minutes in steps of five, whose proxied StartTimeHandler callback sets
 * the start and a default end. When the picked day is today in the fragment's time zone, times
 * earlier than now cannot be chosen.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateHandler implements DatePickerDialog.OnDateSetListener {
    final MeetEditFragment fragment;
    final Calendar calendar;

    StartDateHandler(MeetEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here, so the previous hour and minute become the
        // picker's initial time.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                (TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(
                        new StartTimeHandler(StartDateHandler.this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false
        );
        timePickerDialog.enableSeconds(false);
        timePickerDialog.setTimeInterval(1, 5);
        // Unlike EndDateHandler, this Calendar holds the current moment rather than the meeting
        // start. For example, picking today at 15:40 makes 15:40 the earliest start.
        Calendar today = Calendar.getInstance(fragment.timeZone.getTimeZone());
        if (DateTimeUtil.isSameDay(calendar, today)) {
            timePickerDialog.setMinTime(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE),
                    today.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }
        timePickerDialog.setThemeDark(AppUiUtils.isNightMode(fragment.getContext()));
        timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        AppUiUtils.showTimePicker(fragment, timePickerDialog, "Timepickerdialog");
    }
}
