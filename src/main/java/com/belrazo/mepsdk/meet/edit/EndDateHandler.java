/*
 * Handles the day picked for a meeting's end. It writes that day into a Calendar shared with
 * EndTimeHandler, then opens a time picker whose proxied EndTimeHandler callback sets the end
 * time. The earliest time the picker allows is the meeting's start when the picked day is the
 * start's day, and midnight on any other day.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateHandler implements DatePickerDialog.OnDateSetListener {
    final MeetEditFragment fragment;
    final Calendar calendar;

    EndDateHandler(MeetEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here, so the calendar's existing hour and minute become
        // the picker's initial time.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                (TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(new EndTimeHandler(EndDateHandler.this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );
        timePickerDialog.enableSeconds(false);
        timePickerDialog.setTimeInterval(1, 5);
        // Despite its name, this Calendar holds the meeting's start in the fragment's time zone,
        // and meetInfo must be set here. For example, a start at 14:20 on the picked day makes
        // 14:20 the earliest end.
        Calendar today = Calendar.getInstance(fragment.timeZone.getTimeZone());
        today.setTimeInMillis(fragment.meetInfo.getStartDate().getTime());

        if (DateTimeUtil.isSameDay(calendar, today)) {
            timePickerDialog.setMinTime(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE),
                    today.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }

        timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        timePickerDialog.setThemeDark(AppUiUtils.isNightMode(fragment.getContext()));
        AppUiUtils.showTimePicker(fragment, timePickerDialog, "Timepickerdialog");
    }
}
