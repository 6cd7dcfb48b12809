/*
 * Handles the picked start date and opens a time picker whose StartTimeSetListener shares this
 * calendar. Together they set the meet start, reset the end to one hour later and refresh the
 * repeat labels when the start moves to another day.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    final Calendar calendar;
    final ScheduleMeetFragment fragment;


    StartDateSetListener(ScheduleMeetFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(new StartTimeSetListener(this)),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
        // The picker shows no seconds and uses steps of one hour and five minutes, in 12-hour
        // mode.
        timePickerDialog.enableSeconds(false);
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());

        // The current time is taken in the meet zone. If the picked date is today, times before
        // the current hour, minute and second are blocked; otherwise the lower bound is midnight.
        Calendar now = Calendar.getInstance(fragment.timeZoneInfo.getTimeZone());
        if (DateTimeUtil.isSameDay(calendar, now)) {
            timePickerDialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }

        timePickerDialog.setThemeDark(AppUiUtils.isNightMode(fragment.getContext()));

        AppUiUtils.showTimePicker(fragment, timePickerDialog, "Timepickerdialog");
    }
}
