/*
 * Lets the user choose when a repeating schedule ends: never, or on a chosen day. onCreate reads
 * the time zone, the repeat entity and the schedule's start time from the arguments, and
 * onViewCreated binds the rows and shows the stored choice. Picking a day stores it as the
 * entity's last-updated date; the left text button closes the screen and the right one returns the
 * entity with RESULT_OK. The schedule's start day is both the default end date and the picker's
 * earliest date.
 */
package com.belrazo.binder.repeat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.parceler.Parcels;

public class RepeatEndFragment extends BaseFragment implements View.OnClickListener, ActionBarProvider,
        DatePickerDialog.OnDateSetListener {

    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private ImageView neverSelectIv;
    private ImageView onDateSelectIv;
    private TextView dateText;
    /**
     * Null until onCreate reads it; every Calendar here is built in this zone so the shown days
     * match the schedule.
     */
    private TimeZone timeZone = null;

    /**
     * End of the schedule's start day, set in onCreate; default end date and the picker's minimum.
     */
    private Calendar scheduleCalendar;
    /**
     * The entity being edited; its index holds the end type and its last-updated date holds the
     * end date.
     */
    private PageState repeat;

    private void bindViews(View view) {
        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);
        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.date_tv);
        dateText.setOnClickListener(this);
        neverSelectIv = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIv = (ImageView) view.findViewById(R.id.on_date_select_iv);
        // Restores the stored end type; any value other than 4 or 5 leaves both markers as laid
        // out.
        updateSelection(repeat.getIndex());
    }

    // 4: never ends, 5: ends on a date
    private void updateSelection(int endType) {
        if (null == repeat) {
            return;
        }
        repeat.setIndex(endType);
        if (endType == 4) {
            neverSelectIv.setVisibility(View.VISIBLE);
            onDateSelectIv.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
        } else if (endType == 5) {
            neverSelectIv.setVisibility(View.GONE);
            onDateSelectIv.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            // A date chosen earlier wins; otherwise the schedule's start day is shown and saved,
            // so choosing type 5 always leaves a date on the entity.
            if (null != repeat.getLastUpdated()) {
                showDate(repeat.getLastUpdated());
            } else {
                Date date = scheduleCalendar.getTime();
                showDate(date);
                repeat.setLastUpdated(date);
            }
        }
    }

    private void sendResult() {
        if (null == repeat) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The key matches the one onCreate reads, so the caller gets the same entity type back.
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeat));
        intent.putExtras(bundle);
        ToastUtil.finishWithResult(getActivity(), Activity.RESULT_OK, intent);
    }

    private void showDatePicker() {
        Calendar cal = Calendar.getInstance(timeZone);
        // The picker opens on the saved end date, or on the schedule's start day when none is set.
        if (null != repeat.getLastUpdated()) {
            cal.setTime(repeat.getLastUpdated());
        } else {
            cal.setTimeInMillis(scheduleCalendar.getTimeInMillis());
        }
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, cal);
        int brandColor = BrandingManager.getInstance().getBrandingColor();
        dpd.setAccentColor(brandColor);

        // 设置不可选的日期和可选日期的区间
        Calendar minDate = Calendar.getInstance(timeZone);
        // The minimum is the end of the start day, so days before the schedule starts cannot be
        // picked.
        minDate.setTimeInMillis(scheduleCalendar.getTimeInMillis());
        dpd.setMinDate(minDate);

        boolean nightMode = AppUiUtils.isNightMode(getContext());
        dpd.setThemeDark(nightMode);

        // The tag must match the one onResume looks up to rewire the listener.
        AppUiUtils.showDatePicker(this, dpd, "Datepickerdialog");

    }

    private void showDate(Date date) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January, stored as 0, is shown as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // Parts are printed without zero padding, for example 7 rather than 07.
        dateText.setText(String.format("%1$s-%2$s-%3$s", year, month, day));
    }

    private void onClose() {
        ToastUtil.finishStackActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isBindView) {
        ActionBarConfig actionConfig = new ActionBarConfig() {

            @Override
            public void configureActionBar(ActionBarView header) {
                header.setTitle(R.string.End_Repeat);
                header.setLeftText(R.string.Cancel);
                header.setRightBoldText(R.string.Confirm);
            }
        };
        return actionConfig;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // The end is pinned to 23:59:59.999 of the chosen day, matching how scheduleCalendar marks
        // the end of its day.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        showDate(calendar.getTime());
        if (null != repeat) {
            repeat.setLastUpdated(calendar.getTime());
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Left text closes without a result; right text returns the entity.
        if (R.id.btn_left_text == i) {
            onClose();

        } else if (R.id.btn_right_text == i) {
            sendResult();

        } else if (R.id.never_layout == i) {
            updateSelection(4);

        } else if (R.id.on_date_layout == i) {
            updateSelection(5);

        } else if (R.id.date_tv == i) {
            showDatePicker();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time zone is read before any Calendar is built, since scheduleCalendar uses it right
        // away.
        timeZone = (TimeZone) getArguments().getSerializable("extra_timezone");
        Parcelable parcelable = super.getArguments().getParcelable("RepeatEntity");
        repeat = Parcels.unwrap(parcelable);
        scheduleCalendar = new GregorianCalendar(timeZone);
        scheduleCalendar.setTimeInMillis(super.getArguments().getLong("extra_schedule_meet_start_time"));
        // Moves the start time to the last millisecond of its day, e.g. a 09:30 start becomes
        // 23:59:59.999 the same day.
        scheduleCalendar.set(Calendar.HOUR_OF_DAY, 23);
        scheduleCalendar.set(Calendar.MINUTE, 59);
        scheduleCalendar.set(Calendar.SECOND, 59);
        scheduleCalendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_end, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker restored after recreation is found by tag and given this fragment as its
        // listener again, so onDateSet reaches the live instance.
        DatePickerDialog dpd = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding reads repeat, so it must run after onCreate has unwrapped it.
        bindViews(view);
    }

}
