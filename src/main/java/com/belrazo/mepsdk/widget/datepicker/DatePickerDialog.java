/*
 * An AlertDialog that shows a MaterialCalendarView for picking one date or a date range,
 * configured through the nested Builder. Builder setters only store settings. create() inflates
 * the layout and wires decorators, listeners and button handlers. show() then colors the buttons
 * and applies the initial date and any preset range; create() alone does neither. Calendar
 * selection callbacks fan out to the decorators, redraw them and refresh the header labels. The
 * positive button reports through OnDateSetListener and, in range mode, OnDatesSelectedListener.
 * The neutral button clears the selection and reports an empty result.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DatePickerDialog extends AlertDialog {

    /**
     * Uses theme 0 and keeps no listener of its own; results reach callers only through the
     * Builder's listeners.
     */
    protected DatePickerDialog(Context context) {
        this(context, 0, null);
    }

    private DatePickerDialog(Context context, int themeResId, OnDateSetListener listener) {
        super(context, themeResId);
    }

    /**
     * Returns the platform colorAccent on API 21 and later. On older versions it looks up an
     * attribute named mxColorAccent in the app package and falls back to Color.RED when that
     * attribute is absent or unresolved.
     */
    public static int getAccentColor(Context context) {
        final TypedValue value = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop or after
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
            return value.data;
        } else { // before Lollipop
            // getIdentifier returns 0 when no attribute of that name exists, and the next check
            // handles that case.
            int resId = context.getResources().getIdentifier("mxColorAccent","attr",context.getPackageName());
            if (resId != 0 && context.getTheme().resolveAttribute(resId, value, true)) {
                return value.data;
            }
            else {
                return Color.RED;
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Collects settings through its setters. Views and listeners are bound in create(), and
     * configureButtons runs only from show().
     */
    public static class Builder extends AlertDialog.Builder {
        private Context context;

        private CharSequence title;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        /**
         * Color used for the header background, the button text and the date selection
         */
        private int selectionColor = 0;

        /**
         * True only when setNeutralButton received non-null text. create adds the neutral button
         * only in that case.
         */
        private boolean hasNeutralButton = false;
        private View.OnClickListener neutralListener;

        private Calendar maxDate;
        private Calendar minDate;
        private Calendar initialDate;
        private List<Calendar> selectedDates;

        /**
         * These view references are filled in by create(). updateDateLabels and the listeners use
         * them, so they must not run before create.
         */
        private TextView titleView;
        private TextView startYearView;
        private TextView startDateView;
        private TextView endYearView;
        private TextView endDateView;
        private View headerView;
        private MaterialCalendarView calendarView;
        private Button positiveButton;
        private Button negativeButton;
        private Button neutralButton;
        /**
         * create compares this value against SELECTION_MODE_SINGLE and SELECTION_MODE_RANGE. Any
         * other mode adds no selection decorator.
         */
        private int selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE;

        private OnDateSetListener dateSetListener;
        private OnDatesSelectedListener datesSelectedListener;
        private DayViewDecorator singleDayDecorator;
        /**
         * Built in every mode and notified by both listeners, so it is never null once create has
         * run.
         */
        private TodayDecorator selectedDayDecorator;
        /**
         * The five range decorators exist only in range mode. dateChangedListener calls them only
         * in that mode, and rangeChangedListener is registered only in that mode.
         */
        private StartDayDecorator startDayDecorator;
        private EndDayDecorator endDayDecorator;
        private MiddleDayDecorator middleDayDecorator;
        private SundayMiddleDayDecorator rangeDecorator;
        private SaturdayMiddleDayDecorator rangeEdgeDecorator;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            // The selection color defaults to the theme accent until setSelectionColor overrides
            // it.
            selectionColor = DatePickerDialog.getAccentColor(context);
            this.context = context;
        }

        /**
         * Set the title for the dialog
         *
         * @param title the title to display
         * @return the builder
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button text
         *
         * @param text the positive text
         * @param clickListener not used
         * @return the builder
         */
        public Builder setPositiveButton(CharSequence text, View.OnClickListener clickListener) {
            this.positiveText = text;
            return this;
        }

        /**
         * Set the color of the date selection
         *
         * @param selectionColor color of the selection
         * @return the builder
         */
        public Builder setSelectionColor(int selectionColor) {
            // Alpha is forced to 0xFF, so any transparency in the given color is dropped; for
            // example 0x80336699 becomes 0xFF336699.
            int alpha = 0xFF;
            this.selectionColor =
                    Color.argb(alpha, Color.red(selectionColor), Color.green(selectionColor), Color.blue(selectionColor));
            return this;
        }

        /**
         * Set the date selection mode
         *
         * @param selectionMode mode of the selection
         * @return the builder
         */
        public Builder setSelectionMode(int selectionMode) {
            this.selectionMode = selectionMode;
            return this;
        }

        /**
         * Returns null for a null Calendar. Only year, month and day are carried over; time of day
         * and time zone are discarded.
         */
        private CalendarDay toCalendarDay(Calendar calendar) {
            CalendarDay day = null;
            if (calendar != null) {
                // Calendar months start at 0, and so do the day object's.
                day = CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            return day;
        }

        /**
         * Set the initial date to be displayed
         *
         * @param date the date to start on
         * @return the builder
         */
        public Builder setInitialDate(Calendar date) {
            this.initialDate = date;
            return this;
        }

        /**
         * Set the max date that cannot be exceeded
         *
         * @param date the max date displayed
         * @return the builder
         */
        public Builder setMaxDate(Calendar date) {
            this.maxDate = date;
            return this;
        }

        /**
         * Set the min date that cannot be gone below
         *
         * @param date the min date displayed
         * @return the builder
         */
        public Builder setMinDate(Calendar date) {
            this.minDate = date;
            return this;
        }

        /**
         * Set the listener to call onPositive
         *
         * @param listener the call back
         * @return the builder
         */
        public Builder setOnDateSetListener(OnDateSetListener listener) {
            this.dateSetListener = listener;
            return this;
        }

        /**
         * Set the listener to call onPositive
         *
         * @param listener the call back
         * @return the builder
         */
        public Builder setOnDatesSelectedListener(OnDatesSelectedListener listener) {
            this.datesSelectedListener = listener;
            return this;
        }

        /**
         * Set the negative button text
         *
         * @param text the negative text
         * @param clickListener not used
         * @return the builder
         */
        public Builder setNegativeButton(CharSequence text, View.OnClickListener clickListener) {
            this.negativeText = text;
            return this;
        }

        /**
         * Set the neutral text button and click listener
         *
         * @param text the neutral text
         * @param clickListener click handler
         * @return the builder
         */
        public Builder setNeutralButton(String text, View.OnClickListener clickListener) {
            this.neutralListener = clickListener;
            this.neutralText = text;
            this.hasNeutralButton = text != null;
            return this;
        }

        public Builder setRange(Calendar startDate, Calendar endDate) {
            if (selectedDates == null) {
                selectedDates = new ArrayList<>();
            }
            //first clear the list if have old selected dates
            selectedDates.clear();

            // If either date is null or has a time in millis of 0, the list stays empty and no
            // range is preset.
            if (startDate == null || endDate == null ||
                    startDate.getTimeInMillis() == 0 || endDate.getTimeInMillis() == 0) {
                // if either of them is 0, selected dates list is cleared.
            } else {
                // Order is not checked here; configureButtons sorts the list before using it.
                selectedDates.add(startDate);
                selectedDates.add(endDate);
            }

            return this;
        }

        /**
         * Set the configuration and then construct the dialog, listeners are set after construction
         *
         * @return the configured dialog
         */
        @Override
        public AlertDialog create() {
            // The dialog is built through the protected constructor with theme 0.
            final AlertDialog dialog = new DatePickerDialog(context);

            // Inflated with no parent; the dialog hosts the view through setView.
            View view = LayoutInflater.from(context).inflate(R.layout.mx_date_picker_dialog_layout, null);
            dialog.setView(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            startYearView = (TextView) view.findViewById(R.id.tv_start_year);
            startDateView = (TextView) view.findViewById(R.id.tv_start_date);
            endYearView = (TextView) view.findViewById(R.id.tv_end_year);
            endDateView = (TextView) view.findViewById(R.id.tv_end_date);
            calendarView = (MaterialCalendarView) view.findViewById(R.id.calendar_view);
            headerView = view.findViewById(R.id.header_mx_date_picker);

            titleView.setText(title);
            // The header uses selectionColor, the same value later applied to the button text and
            // the selection drawables.
            headerView.setBackgroundColor(selectionColor);

            // Starts with a null list, so no day is selected until a listener fills it.
            selectedDayDecorator = new TodayDecorator(context, null);
            calendarView.addDecorator(selectedDayDecorator);

            calendarView.setSelectionMode(selectionMode);
            calendarView.setSelectionColor(selectionColor);

            // Every single-date change goes through dateChangedListener, in both modes.
            calendarView.setOnDateChangedListener(dateChangedListener);

            //Prepare date selection views
            if (selectionMode == MaterialCalendarView.SELECTION_MODE_SINGLE) {
                // Single mode uses one decorator that matches every day. Its drawable shows the
                // selection only on the checked day.
                singleDayDecorator = new SingleDayDecorator(context, selectionColor);
                calendarView.addDecorator(singleDayDecorator);
                calendarView.setShowOtherDates(2);
            } else if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                // All five range decorators start with no selected days and are kept in step by
                // the two listeners.
                startDayDecorator = new StartDayDecorator(context, null, selectionColor);
                endDayDecorator = new EndDayDecorator(context, null, selectionColor);
                middleDayDecorator = new MiddleDayDecorator(context, null, selectionColor);
                rangeDecorator = new SundayMiddleDayDecorator(context, null, selectionColor);
                rangeEdgeDecorator = new SaturdayMiddleDayDecorator(context, null, selectionColor);
                calendarView.addDecorators(startDayDecorator, endDayDecorator,
                        middleDayDecorator, rangeDecorator, rangeEdgeDecorator);
                // This listener is registered only here, so its calls to the range decorators
                // never meet unbuilt fields.
                calendarView.setOnRangeSelectedListener(rangeChangedListener);
                calendarView.setShowOtherDates(2);
            }

            // Each bound gets its own state edit and commit. A null bound leaves that side of the
            // calendar open.
            if (maxDate != null) {
                CalendarDay max = toCalendarDay(maxDate);
                MaterialCalendarView.StateBuilder builder = calendarView.state().edit();
                builder.setMaximumDate(max);
                builder.commit();
            }

            if (minDate != null) {
                MaterialCalendarView.StateBuilder builder = calendarView.state().edit();
                builder.setMinimumDate(toCalendarDay(minDate));
                builder.commit();
            }

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The single selected date is read in range mode as well, so the date listener
                    // fires there too. No selection is reported as 0, 0, 0 with false.
                    final CalendarDay day = calendarView.getSelectedDate();
                    if (dateSetListener != null) {
                        if (day != null) {
                            dateSetListener.onDateSelected(day.getYear(), day.getMonth(), day.getDay(), true);
                        } else {
                            dateSetListener.onDateSelected(0, 0, 0, false);
                        }
                    }

                    if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                        // toCalendars maps each CalendarDay to a Calendar set to the current time
                        // of day. An empty selection yields an empty list, which is passed on
                        // unchanged.
                        List<Calendar> days = toCalendars(calendarView.getSelectedDates());
                        // A one-day range is reported as two equal dates, so listeners always
                        // receive a start and an end. For example, [D] becomes [D, D].
                        if (days != null && days.size() == 1) {
                            //only 1 date is selected, make it 2 because single range
                            Calendar c = Calendar.getInstance();
                            // A separate Calendar is used, so changing one end does not change the
                            // other.
                            c.setTime(days.get(0).getTime());
                            days.add(c);
                        }
                        if (datesSelectedListener != null) {
                            // newSelection is true here even when days is empty.
                            datesSelectedListener.onDatesSelected(days, true);
                        }
                    }
                }
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() is used rather than dismiss() so that any cancel listener on the
                    // dialog runs before it closes.
                    dialog.cancel();
                }
            });

            if (hasNeutralButton) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (neutralListener != null) {
                            // The caller's View.OnClickListener receives the neutral Button,
                            // looked up from the DialogInterface.
                            neutralListener.onClick(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL));
                        }
                        // After the selection is cleared, the date listener gets 0, 0, 0 with
                        // false. In range mode the dates listener gets null with newSelection
                        // false.
                        calendarView.clearSelection();
                        if (dateSetListener != null) {
                            dateSetListener.onDateSelected(0, 0, 0, false);
                        }

                        if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                            if (datesSelectedListener != null) {
                                datesSelectedListener.onDatesSelected(null, false);
                            }
                        }
                    }
                });
            }

            // Button colors and the initial or preset selection are not applied until
            // configureButtons runs, and only show() calls it.
            return dialog;
        }

        @Override
        public AlertDialog show() {
            final AlertDialog dialog = create();
            // Shown first because the dialog's buttons exist only after it has been shown, and
            // configureButtons reads them.
            dialog.show();
            configureButtons(dialog);

            return dialog;
        }

        /**
         * Starts from the current time in the default locale and overwrites only year, month and
         * day. A null day returns null.
         */
        private Calendar toCalendar(CalendarDay day) {
            Calendar calendar = null;
            if (day != null) {
                calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, day.getYear());
                calendar.set(Calendar.MONTH, day.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
            }
            return calendar;
        }

        /**
         * Keeps the order and size of the list. A null list returns null, and null elements map to
         * null.
         */
        private List<Calendar> toCalendars(List<CalendarDay> dayList) {
            List<Calendar> calendarList = null;
            if (dayList != null) {
                calendarList = new ArrayList<>();
                for (CalendarDay day : dayList) {
                    calendarList.add(toCalendar(day));
                }
            }
            return calendarList;
        }

        /**
         * With a start date, the title is hidden and the start year plus an abbreviated month and
         * day are shown. Without one, the title returns and the start labels become INVISIBLE,
         * keeping their space. The end labels become GONE when there is no end date.
         */
        private void updateDateLabels(Calendar startDate, Calendar endDate) {
            if (startDate != null) {
                titleView.setVisibility(View.GONE);
                startYearView.setVisibility(View.VISIBLE);
                startDateView.setVisibility(View.VISIBLE);

                startYearView.setText(String.valueOf(startDate.get(Calendar.YEAR)));
                startDateView.setText(DateUtils.formatDateTime(getContext(),
                        startDate.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
            } else {
                titleView.setVisibility(View.VISIBLE);
                startYearView.setVisibility(View.INVISIBLE);
                startDateView.setVisibility(View.INVISIBLE);
            }

            if (endDate != null) {
                titleView.setVisibility(View.GONE);
                endYearView.setVisibility(View.VISIBLE);
                endDateView.setVisibility(View.VISIBLE);

                endYearView.setText(String.valueOf(endDate.get(Calendar.YEAR)));
                endDateView.setText(DateUtils.formatDateTime(getContext(),
                        endDate.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
            } else {
                endYearView.setVisibility(View.GONE);
                endDateView.setVisibility(View.GONE);
            }

            // neutralButton is set only by configureButtons, so this step is skipped before
            // show(). The clear button is visible only while a start date exists.
            if (neutralButton != null && hasNeutralButton) {
                neutralButton.setVisibility((startDate != null ? View.VISIBLE : View.INVISIBLE));
            }
        }

        /**
         * Runs once after the dialog is shown. It colors all three buttons and hides the neutral
         * one. It then applies initialDate and then the preset range, so a preset range overrides
         * the month shown for initialDate.
         */
        private void configureButtons(AlertDialog dialog) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

            if (positiveButton != null) {
                positiveButton.setTextColor(selectionColor);
            }

            if (negativeButton != null) {
                negativeButton.setTextColor(selectionColor);
            }

            if (neutralButton != null) {
                neutralButton.setTextColor(selectionColor);
            }

            if (neutralButton != null) {
                // Hidden because nothing is selected yet; updateDateLabels shows it once a start
                // date appears.
                neutralButton.setVisibility(View.INVISIBLE);
            }

            // A Calendar whose time in millis is 0 counts as no initial date.
            if (initialDate != null && initialDate.getTimeInMillis() != 0) {
                final CalendarDay day = toCalendarDay(initialDate);
                // Applied only if the date is before maxDate, or falls on the same calendar day
                // even if later in time. For example, maxDate at 17:00 on day D and initialDate at
                // 21:00 on day D: before() is false, but the days are equal, so the date is
                // applied.
                if (maxDate == null || initialDate.before(maxDate) || day.equals(toCalendarDay(maxDate))) {
                    calendarView.setCurrentDate(day, true);
                    calendarView.setSelectedDate(day);
                    // The listener is called directly so the decorators and header labels match
                    // the preset selection.
                    dateChangedListener.onDateSelected(calendarView, day, true);
                }
            }

            // Needs at least two dates; setRange stores either none or exactly two.
            if (selectedDates != null && selectedDates.size() > 1) {
                //preset ranged dates
                Collections.sort(selectedDates, new CalendarComparator());
                final CalendarDay from = toCalendarDay(selectedDates.get(0));
                final CalendarDay to = toCalendarDay(selectedDates.get(selectedDates.size() - 1));
                calendarView.setCurrentDate(from, true);
                // When start and end fall on the same day, the range is shown as a single selected
                // date instead.
                if (from.equals(to)) {
                    calendarView.setSelectedDate(from);
                    dateChangedListener.onDateSelected(calendarView, from, true);
                } else {
                    calendarView.selectRange(from, to);
                }
            }
        }

        /**
         * Forwards each single-date change to every active decorator and redraws them. It then
         * shows the date in the header with no end date; a deselect restores the title.
         */
        private OnDateSelectedListener dateChangedListener = new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Log.d("MXDatePickerDialog", "onDateSelected(), date: " + ((date != null) ? date.toString() : "null") + ", selected: " + selected);
                if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                    startDayDecorator.onDateSelected(widget, date, selected);
                    endDayDecorator.onDateSelected(widget, date, selected);
                    middleDayDecorator.onDateSelected(widget, date, selected);
                    rangeDecorator.onDateSelected(widget, date, selected);
                    rangeEdgeDecorator.onDateSelected(widget, date, selected);
                }

                selectedDayDecorator.onDateSelected(widget, date, selected);
                // Decorators take effect only when they are redrawn, so invalidation must follow
                // the updates above.
                calendarView.invalidateDecorators();
                Calendar c = null;
                if (selected) {
                    c = toCalendar(date);
                }
                updateDateLabels(c, null);
            }
        };

        private OnRangeSelectedListener rangeChangedListener = new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                Log.d("MXDatePickerDialog", "onRangeSelected(), dates size: " + ((dates != null) ? String.valueOf(dates.size()) : "null"));

                // A copy of the widget's list is passed on, and each decorator then copies it into
                // its own list.
                List<CalendarDay> selectedDates = null;
                if (dates != null) {
                    selectedDates = new ArrayList<>();
                    selectedDates.addAll(dates);
                }

                selectedDayDecorator.onRangeSelected(widget, selectedDates);
                startDayDecorator.onRangeSelected(widget, selectedDates);
                endDayDecorator.onRangeSelected(widget, selectedDates);
                middleDayDecorator.onRangeSelected(widget, selectedDates);
                rangeDecorator.onRangeSelected(widget, selectedDates);
                rangeEdgeDecorator.onRangeSelected(widget, selectedDates);
                calendarView.invalidateDecorators();
                Calendar startDay = null;
                Calendar endDay = null;
                // One date gives only a start label. Two or more give the first as start and the
                // last as end; for example, days D1, D2, D3 show D1 and D3.
                if (selectedDates != null) {
                    if (selectedDates.size() > 0) {
                        startDay = toCalendar(selectedDates.get(0));
                    }

                    if (selectedDates.size() > 1) {
                        endDay = toCalendar(dates.get(dates.size() - 1));
                    }
                }
                updateDateLabels(startDay, endDay);
            }
        };
    }

    /**
     * Receives the selected year, month and day from CalendarDay. A missing or cleared selection
     * arrives as 0, 0, 0 with selected false.
     */
    public interface OnDateSetListener {
        public void onDateSelected(
                int year,
                int month,
                int day,
                boolean selected);
    }

    /**
     * A null list with newSelection false means the user cleared the selection.
     */
    public interface OnDatesSelectedListener {
        public void onDatesSelected(
                List<Calendar> dates,
                boolean newSelection);
    }
}
