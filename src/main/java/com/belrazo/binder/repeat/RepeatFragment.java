/*
 * Lets the user pick a repeat rule for a PageState passed in the fragment arguments, and hands it
 * back to the calling activity. onCreate unwraps the entity, a start time and a time zone.
 * onViewCreated binds the views and posts refreshFrequencyUi so that grid sizing runs after
 * layout. The frequency code in getTotal() decides which of the interval row, weekday list and
 * day-of-month grid are shown. Taps on the list or grid rebuild the entity's items from the
 * checked RepeatItem flags, dialogs change the frequency or interval, and the right action-bar
 * button returns the entity with RESULT_OK.
 */
package com.belrazo.binder.repeat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtil;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class RepeatFragment extends BaseFragment implements View.OnClickListener, ActionBarProvider {
    /**
     * Seven columns, so the 31 day cells of the monthly grid fill five rows.
     */
    private static int gridColumns = 7;
    /**
     * Gap between grid cells in dp; it is converted to pixels both for the cell width and for the
     * grid height.
     */
    private static int itemSpacingDp = 1;

    private RelativeLayout titleContainer;
    private RelativeLayout dailyContainer;
    private TextView frequencyTv;
    private TextView infoTv;
    private TextView dayTv;
    private ListView weeklyListView;
    private WeeklyAdapter weeklyAdapter;
    private List<RepeatItem> weeklyItems;
    private GridView monthlyGridView;
    private MonthlyAdapter monthlyAdapter;
    private List<RepeatItem> monthlyItems;

    /**
     * Entity being edited. getTotal() holds the frequency code, getPageSize() the interval, and
     * getItems() the selected weekday names or day numbers as strings; handlers write into it
     * directly and saveRepeat returns it.
     */
    private PageState repeatEntity;
    /**
     * Last pick from the frequency dialog, compared with the entity's code so an unchanged pick
     * skips the reset.
     */
    private int frequency;

    /**
     * startTime and timeZone come from the arguments and are only used to seed the default
     * selection in resetDefaultSelection.
     */
    private long startTime = 0;
    private TimeZone timeZone = null;

    /**
     * Caches the views from fragment_repeat and routes taps on both containers to onClick; it must
     * run before any update method reads these fields.
     */
    private void bindViews(View view) {
        frequencyTv = (TextView) view.findViewById(R.id.frequency_tv);
        infoTv = (TextView) view.findViewById(R.id.info_tv);
        titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        titleContainer.setOnClickListener(this);
        dailyContainer = (RelativeLayout) view.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);
        dayTv = (TextView) view.findViewById(R.id.day_tv);
        weeklyListView = (ListView) view.findViewById(R.id.weekly_list_view);
        monthlyGridView = (GridView) view.findViewById(R.id.monthly_grid_view);
    }

    // frequency: 0 = never, 1 = daily, 2 = weekly, 3 = monthly
    private void updateFrequencyUi(int frequency) {
        // Clears the old summary; updateSummary at the end refills it for the new frequency.
        infoTv.setText("");
        if (frequency == 0) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Never));
        } else if (frequency == 1) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Daily));
            updateIntervalText();
        } else if (frequency == 2) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.VISIBLE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Weekly));
            updateIntervalText();
            setupWeeklyList();
        } else if (frequency == 3) {
            // Monthly hides the interval row, which is why updateIntervalText and
            // showIntervalDialog only handle codes 1 and 2.
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.VISIBLE);
            frequencyTv.setText(getString(R.string.Monthly));
            setupMonthlyGrid();
        }
        updateSummary();
    }

    private void refreshFrequencyUi() {
        // Posts to the grid's message queue so the update runs after the first layout pass,
        // because setupMonthlyGrid reads titleContainer.getWidth(), which is 0 before layout.
        monthlyGridView.post(new Runnable() {

            @Override
            public void run() {
                // With no entity in the arguments, the screen keeps its inflated state.
                if (repeatEntity != null) {
                    updateFrequencyUi(repeatEntity.getTotal());
                }
            }
        });
    }

    private void setupMonthlyGrid() {
        if (monthlyItems == null) {
            monthlyItems = new ArrayList<>();
        }
        monthlyItems.clear();
        // Adds one cell per day from 1 to 31, checked when the entity's items contain that number
        // as a string; for example, items ["5","20"] check cells 5 and 20. Without an item list
        // the grid gets no cells.
        for (int i = 1; i <= 31; i++) {
            if (repeatEntity != null && repeatEntity.getItems() != null) {
                monthlyItems.add(new RepeatItem(String.valueOf(i), repeatEntity.getItems().contains(String.valueOf(i))));
            }
        }

        // With 31 cells and 7 columns, ceil(31 / 7.0) = 5 rows.
        int rows = (int) Math.ceil(monthlyItems.size() / (double) (gridColumns));
        int measuredWidth = titleContainer.getWidth();
        int itemSpacing = ToastUtil.dpToPx(getActivity(), itemSpacingDp);
        // Splits the title row's width among the columns after removing the six gaps; for example,
        // 720 px with 1 dp = 2 px gives (720 - 12) / 7 = 101 px per cell.
        int itemWidth = (measuredWidth - itemSpacing * (gridColumns - 1)) / gridColumns;
        // The adapter is built once, so it keeps the cell width from the first call.
        if (monthlyAdapter == null) {
            monthlyAdapter = new MonthlyAdapter(getActivity(), itemWidth);
        }
        monthlyAdapter.clearItems();
        monthlyAdapter.addItems(monthlyItems);
        monthlyGridView.setAdapter(monthlyAdapter);

        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (monthlyItems != null) {
                    // Flips the tapped day, then rebuilds the entity's whole item list from the
                    // checked cells in grid order instead of editing the list in place.
                    monthlyItems.get(position).checked = !monthlyItems.get(position).checked;
                    if (monthlyAdapter != null) {
                        monthlyAdapter.notifyDataSetChanged();
                    }

                    ArrayList<String> itemList = new ArrayList<>();
                    for (RepeatItem item : monthlyItems) {
                        if (item.checked) {
                            itemList.add(item.text);
                        }
                    }
                    repeatEntity.setItems(itemList);
                    updateSummary();
                }
            }
        });

        // Size the grid so all rows show without scrolling
        int totalHeight = 0;
        int count = monthlyAdapter.getCount();
        if (count > 0) {
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED, giving the first cell's natural
            // height, which is taken as the height of every row.
            View view = monthlyAdapter.getView(0, null, monthlyGridView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight() * rows;
        }
        ViewGroup.LayoutParams params = monthlyGridView.getLayoutParams();
        // Adds the spacing between rows; for example, 5 rows of 40 px with 2 px spacing give 200 +
        // 2 * 4 = 208 px.
        params.height = totalHeight + ToastUtil.dpToPx(getActivity(), itemSpacingDp) * (rows - 1);
        monthlyGridView.setLayoutParams(params);
    }

    private void setupWeeklyList() {
        if (weeklyAdapter == null) {
            weeklyAdapter = new WeeklyAdapter(getActivity());
        }
        weeklyAdapter.clearItems();
        if (weeklyItems == null) {
            weeklyItems = new ArrayList<>();
        }
        weeklyItems.clear();
        // Seven rows from Sunday to Saturday, labelled with AppUiUtils weekday names; those same
        // names are what the entity stores, so a row is checked when its name is in the items.
        if (repeatEntity != null && repeatEntity.getItems() != null) {
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.SUNDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.SUNDAY))));
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.MONDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.MONDAY))));
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.TUESDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.TUESDAY))));
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.WEDNESDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.WEDNESDAY))));
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.THURSDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.THURSDAY))));
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.FRIDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.FRIDAY))));
            weeklyItems.add(new RepeatItem(AppUiUtils.getWeekdayName(Calendar.SATURDAY), repeatEntity.getItems().contains(AppUiUtils.getWeekdayName(Calendar.SATURDAY))));
        }
        weeklyAdapter.addItems(weeklyItems);
        weeklyListView.setAdapter(weeklyAdapter);

        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (weeklyItems != null) {
                    // As in the monthly grid, a toggle rebuilds the whole item list in
                    // Sunday-to-Saturday order.
                    weeklyItems.get(position).checked = !weeklyItems.get(position).checked;
                    if (weeklyAdapter != null) {
                        weeklyAdapter.notifyDataSetChanged();
                    }

                    ArrayList<String> itemList = new ArrayList<>();
                    for (RepeatItem item : weeklyItems) {
                        if (item.checked) {
                            itemList.add(item.text);
                        }
                    }
                    repeatEntity.setItems(itemList);
                    updateSummary();
                }
            }
        });

        // Size the list so all rows show without scrolling
        int totalHeight = 0;
        // Unlike the grid, every row is measured, and the dividers between rows are added; for
        // example, seven 48 px rows with 1 px dividers give 336 + 6 = 342 px.
        for (int i = 0; i < weeklyAdapter.getCount(); i++) {
            View view = weeklyAdapter.getView(i, null, weeklyListView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
        params.height = totalHeight + weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1);
        weeklyListView.setLayoutParams(params);
    }

    /**
     * Returns without closing when there is no entity or no day is selected, so the user stays on
     * the screen. Otherwise it wraps the entity with Parceler under the same key that onCreate
     * reads and finishes with RESULT_OK.
     */
    private void saveRepeat() {
        if (repeatEntity == null) {
            return;
        }

        // Weekly and monthly repeats need at least one selected day
        if ((repeatEntity.getTotal() == 2 || repeatEntity.getTotal() == 3)
                && repeatEntity.getItems().size() <= 0) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RepeatEntity", Parcels.wrap(this.repeatEntity));
        intent.putExtras(bundle);

        ToastUtil.finishWithResult(this.getActivity(), Activity.RESULT_OK, intent);
    }

    /**
     * Replaces the items after a frequency change: the start time's weekday name for weekly, its
     * day of month for monthly, and an empty list for never or daily. For example, a start on
     * Wednesday the 14th gives the Wednesday name or "14".
     */
    private void resetDefaultSelection() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(this.startTime);
        // The zone is set after the millis, so the fields are computed in that zone; a start near
        // midnight can then land on a different day than in the device zone.
        calendar.setTimeZone(timeZone);
        List<String> items = new ArrayList<>();
        if (repeatEntity.getTotal() == 2) {
            items.add(AppUiUtils.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatEntity.getTotal() == 3) {
            items.add(String.valueOf(calendar.get(Calendar.DATE)));
        }
        repeatEntity.setItems(items);
    }

    private void updateIntervalText() {
        // An interval of 1 uses the singular label, otherwise the count goes into the plural
        // string; for example, page size 3 on weekly gives number_Weeks with "3". Other codes
        // leave the text unchanged.
        if (repeatEntity.getTotal() == 1) {
            if (repeatEntity.getPageSize() == 1) {
                dayTv.setText(getString(R.string.Day));
            } else {
                dayTv.setText(getString(R.string.number_Days, repeatEntity.getPageSize() + ""));
            }
        } else if (repeatEntity.getTotal() == 2) {
            if (repeatEntity.getPageSize() == 1) {
                dayTv.setText(getString(R.string.Week));
            } else {
                dayTv.setText(getString(R.string.number_Weeks, repeatEntity.getPageSize() + ""));
            }
        }
    }

    private void updateSummary() {
        // The summary text comes entirely from ConversationUtil.getRecurringText, so every edit
        // calls this after changing the entity.
        infoTv.setText(ConversationUtil.getRecurringText(repeatEntity));
    }

    private void showIntervalDialog() {
        // Offers intervals 1 to 30; the list index is the interval minus one, both for the
        // preselected row and when the pick is stored.
        final String[] items = new String[30];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        if (repeatEntity.getTotal() == 1) {
            builder.setTitle(getString(R.string.Daily));
        } else if (repeatEntity.getTotal() == 2) {
            builder.setTitle(getString(R.string.Weekly));
        }

        builder.setSingleChoiceItems(items, repeatEntity.getPageSize() - 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                repeatEntity.setPageSize(item + 1);
                updateIntervalText();
                updateSummary();
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // If the display is shorter than 60% of the screen height from ToastUtil, the dialog wraps
        // its content; otherwise its height is capped at 60%, for example 1152 px on a 1920 px
        // screen.
        int height = ToastUtil.getScreenSize(getActivity()).height;
        double ratio = 0.6;
        if (outMetrics.heightPixels < (int) (height * ratio)) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (height * ratio));
        }

        dialog.show();
    }

    private void showFrequencyDialog() {
        // The item order matches the frequency codes 0 to 3, so the entity's code serves as the
        // preselected index and a tapped index becomes the new code.
        final String[] items = {getString(R.string.Never), getString(R.string.Daily), getString(R.string.Weekly), getString(R.string.Monthly)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(getString(R.string.Frequency));
        builder.setSingleChoiceItems(items, repeatEntity.getTotal(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                RepeatFragment.this.frequency = item;
                // Only a different choice calls reset(), seeds a default day and redraws; tapping
                // the current frequency just dismisses the dialog.
                if (RepeatFragment.this.frequency != repeatEntity.getTotal()) {
                    repeatEntity.setTotal(frequency);
                    repeatEntity.reset();
                    resetDefaultSelection();
                    updateFrequencyUi(repeatEntity.getTotal());
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onClose() {
        ToastUtil.closeActivity(this.getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean redraw) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Repeat);
                actionBar.setLeftButtonText(R.string.Cancel);
                actionBar.setRightButtonText(R.string.Confirm);
            }
        };

    }

    @Override
    public void onClick(View v) {
        // Besides the two containers, it handles the action-bar ids btn_left_text, which closes,
        // and btn_right_text, which saves.
        int id = v.getId();
        if (id == R.id.title_container) {
            showFrequencyDialog();
        } else if (id == R.id.daily_container) {
            showIntervalDialog();
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            saveRepeat();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = super.getArguments();
        // Reads the same RepeatEntity key that saveRepeat writes; Bundle.getLong gives 0 for
        // startTime when it is absent.
        this.repeatEntity = (PageState) Parcels.unwrap(bundle.getParcelable("RepeatEntity"));
        this.startTime = getArguments().getLong("startTime");
        this.timeZone = (TimeZone) getArguments().getSerializable("extra_timezone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        refreshFrequencyUi();
    }

    /**
     * One selectable row or cell: text is both the label and the value stored in the entity's
     * items, and checked is its selection state.
     */
    public static class RepeatItem {
        public String text;
        public boolean checked;

        public RepeatItem(String text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }
    }
}
