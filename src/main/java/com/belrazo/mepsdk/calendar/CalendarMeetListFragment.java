/*
 * Shows a user's scheduled meets as a calendar of days next to a date-grouped RecyclerView list,
 * and keeps the two in step. The fragment is the view half of a presenter pair: it creates a
 * CalendarPresenterImpl in onCreate, attaches it once the lazy view is built, and the presenter
 * then pushes days and meets back through the CalendarView2 callbacks (setCalendarListItems,
 * appendMeetItems, addMeets, showUpdatedMeets, removeMeets). Two touch flags record whether the
 * user last touched the calendar or the list, so only a scroll the user started on one side moves
 * the other. Taps on list rows come back through onClick and are routed by view id to editing,
 * starting, joining, rejecting or playing a recording. A host-supplied listener on the client
 * delegate, when present, takes over viewing and starting or joining a meet.
 */
package com.belrazo.mepsdk.calendar;

import state.StateSaver;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.belrazo.binder.base.BaseLazyFragment;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateUtils2;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.DateStampedEntry;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.binder.ui.meet.waitingroom.WaitingRoomFragment;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class CalendarMeetListFragment extends BaseLazyFragment implements CalendarView2,
        View.OnClickListener, CalendarView.ViewHolderFactory,
        CalendarView.OnCalendarListener {

    private final static String TAG = CalendarMeetListFragment.class.getSimpleName();

    /**
     * Created in onCreate, before any view exists, so callbacks that can run early still check it
     * and the view fields for null.
     */
    private CalendarPresenter presenter;
    private RecyclerView meetList;
    private CalendarView calendarView;
    private MeetListAdapter adapter;
    /**
     * Rebuilt from scratch by appendMeetItems; the other update paths only call its a() after
     * changing the adapter.
     */
    private com.gavin.com.library.c_2 headerDecoration;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Reset on each setCalendarListItems so the selected date is highlighted once, on the first
     * layout pass after new days are set.
     */
    private boolean listReady = false;
    /**
     * Set true after the first layout that follows appendMeetItems; nothing here sets it back to
     * false, so only that first layout scrolls the list to the selected date.
     */
    private boolean dateScrolled = false;
    /**
     * The two touch flags are always set as opposite values. onPositionChanged acts only while
     * this one is true and onHeaderSelected only while the list flag is true, so a programmatic
     * scroll of one view does not feed back into the other.
     */
    private boolean userTouchingCalendar = false;
    private boolean userTouchingMeetList = false;

    /**
     * These three sizes are computed lazily and cached; zero means not yet known, and they are
     * only computed while the fragment is added.
     */
    private int columnCount = 0;
    private int dayWidth = 0;
    private int itemHeight = 0;
    /**
     * First visible list position seen at the last idle scroll; -1 means none, which makes the
     * next idle scroll report a header.
     */
    private int firstVisiblePosition = -1;


    /**
     * Runs from the adapter data observer, so every notify on the adapter re-evaluates whether the
     * empty view shows.
     */
    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.hasNoMeets() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stays 0 while the fragment is not added, so the lookup is retried on the next call.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && isAdded()) {
            itemHeight = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_height);
        }
        return itemHeight;
    }

    /**
     * The calendar width divided by the column count, so the cells fill the width exactly.
     * Example: width 1000 px and item width 180 px give 5 columns and a day width of 200 px. If
     * the calendar is not laid out yet its width is 0, so the result is 0 and is computed again on
     * the next call.
     */
    private int getDayWidth() {
        if (dayWidth == 0 && isAdded()) {
            dayWidth = calendarView.getWidth();
            if (getColumnCount() != 0) {
                dayWidth = dayWidth / getColumnCount();
            }
        }
        return dayWidth;
    }

    /**
     * Integer division rounds down, so a partial column is dropped; it is 0 while the calendar has
     * no width.
     */
    private int getColumnCount() {
        if (columnCount == 0 && isAdded()) {
            columnCount = calendarView.getWidth() / getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        }
        return columnCount;
    }

    /**
     * Must run after setContentView, because every view here is looked up by id. The presenter is
     * attached last so its first callbacks find all views and listeners in place.
     */
    private void initViews() {
        calendarView = (CalendarView) findViewById(R.id.list_calendar);
        calendarView.setViewHolderInterface(this);
        calendarView.setListener(this);

        emptyView = findViewById(R.id.empty);
        meetList = (RecyclerView) findViewById(R.id.list_meet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        meetList.setLayoutManager(layoutManager);
        // Returns false so it never takes the gesture; it only marks the list as the view the user
        // is touching.
        meetList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                userTouchingMeetList = true;
                userTouchingCalendar = false;
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });
        meetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        adapter = new MeetListAdapter(getActivity(), this);
        meetList.setAdapter(adapter);
        // On idle, a change in the first visible row reports that row as the selected header.
        // Equal positions are skipped so repeated idle events do not re-select.
        meetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (position != firstVisiblePosition) {
                            // first visible position changed
                            firstVisiblePosition = position;
                            onHeaderSelected(firstVisiblePosition);
                        }
                    }
                }
            }
        });
        // Keeps the empty view in step with inserts, removals and full changes.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };
        adapter.registerAdapterDataObserver(adapterDataObserver);
        //init refresh layout
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull to refresh first makes the earliest calendar day the selected date, then asks for
        // older meets. The spinner is stopped by showNoPreviousMeets, replaceMeetItems or
        // appendMeetItems.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (presenter != null) {
                    if (calendarView != null && calendarView.getDataList() != null && !calendarView.getDataList().isEmpty()) {
                        presenter.setSelectedDate(calendarView.getDataList().get(0).getDate());
                    }
                    presenter.loadPreviousMeets(false);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * When a system phone call is in progress a dialog is shown instead, and the presenter is not
     * asked to join.
     */
    private void startOrJoinCall(UserBinder binder) {
        if (AppUiUtils.isInCall(BinderSdkController.getAppContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Unable_to_access_microphone), null);
        } else {
            presenter.joinCall(binder);
        }
    }

    /**
     * Does nothing when the permission helper or the binder is null. Once permissions are granted,
     * UC meets go through the phone-call check in startOrJoinCall and other meets go straight to
     * presenter.joinMeet.
     */
    private void requestPermissionAndJoin(final UserBinder binder) {
        if (mPermissionHelper != null && binder != null) {
            mPermissionHelper.requestPermission(getActivity(), 20190,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted(int requestCode) {
                            if (binder.isUCMeet()) {
                                startOrJoinCall(binder);
                            } else {
                                if (presenter != null) {
                                    presenter.joinMeet(binder);
                                }
                            }

                        }
                    }
            );
        }
    }

    @Override
    public void refreshMeets() {
        if (adapter != null) {
            // The today header is re-added before the notify so it is present after each refresh.
            adapter.addTodayHeader();
            adapter.notifyDataSetChanged();
        }
        if (headerDecoration != null) {
            headerDecoration.a();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Ignored unless the user is driving the calendar; otherwise highlightDate scrolling the
        // calendar would move the list again. The list is scrolled to the day and the presenter
        // stores it as the selected date.
        if (presenter != null && userTouchingCalendar) {
            Log.d(TAG, "onItemSelect position = " + position);
            DateState state = calendarView.getDataList().get(position);
            if (state != null) {
                Date date = state.getDate();
                if (date != null) {
                    scrollToDate(date);
                    presenter.setSelectedDate(date);
                }
            }

        }
    }

    public void onHeaderSelected(int position) {
        // Mirror of onPositionChanged for the list side: runs only when the user scrolled the
        // list, then moves the calendar to the entry's date and stores it as selected.
        if (presenter != null && userTouchingMeetList) {
            Log.d(TAG, "onHeaderSelect position = " + position);
            if (adapter != null) {
                DateStampedEntry entry = adapter.getItem(position);
                if (entry != null) {
                    Date date = entry.getDate();
                    highlightDate(date);
                    presenter.setSelectedDate(date);
                }
            }
        }
    }

    /**
     * Only stops the pull-to-refresh spinner; the list is left as it is.
     */
    @Override
    public void showNoPreviousMeets() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public Date getSelectedDate() {
        // Falls back to the current time when there is no presenter.
        return presenter != null ? presenter.getSelectedDate() : new Date();
    }

    public void onMeetItemClick(UserBinder binder) {
        // A view-meet listener registered on the client delegate takes precedence; only without
        // one is the built-in meet editor opened.
        ActionListener<Meet> listener = ((MEPClientDelegate)MEPClient.getClientDelegate()).getViewMeetListener();
        if (listener != null) {
            Log.i(TAG, "Click meet item: notify callback");
            listener.onAction(null, new MeetImpl(binder));
            return;
        }
        MeetCalendarUtils.openMeetEditor(getActivity(), this, binder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 133 with RESULT_OK. The extras carry a Parceler-wrapped
        // BinderVO plus a join flag that defaults to false: join goes through the permission
        // request, otherwise the scheduled meet is started.
        if (requestCode == 133){
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                boolean isJoinMeet = data.getBooleanExtra("join_meer_flag",false);

                if (presenter != null) {
                    BinderVO binderVO = Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
                    if (binderVO != null) {
                        if (isJoinMeet) {
                            requestPermissionAndJoin(binderVO.toBinder());
                        } else {
                            presenter.startScheduledMeet(binderVO.toBinder());
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The view tags differ by id: the row root and the
        // reject button carry a UserBinder, while the action and play views carry a
        // MeetViewHolder.MeetActionTag.
        int id = v.getId();
        if (R.id.meet_list_item_root_layout == id) {
            UserBinder binder = (UserBinder) v.getTag();
            onMeetItemClick(binder);
        } else if (R.id.btn_action == id) {
            MeetViewHolder.MeetActionTag tag = (MeetViewHolder.MeetActionTag) v.getTag();
            onItemAction(tag);
        } else if (R.id.tv_play == id || R.id.iv_play == id) {
            MeetViewHolder.MeetActionTag tag = (MeetViewHolder.MeetActionTag) v.getTag();
            showMeetDescription(tag);
        } else if (R.id.btn_reject == id) {
            // Reject builds an invitee list from the board owner, using the owner's email when one
            // is set and the user id otherwise. If the owner is null, an empty InviteesVO is still
            // passed to the presenter.
            UserBinder binder = (UserBinder) v.getTag();
            InviteesVO inviteesVO = new InviteesVO();
            User2 user2 = binder.getBoard().getOwner();
            if (user2 != null) {
                if (!TextUtils.isEmpty(user2.getEmail())) {
                    List<String> emails = new ArrayList<>();
                    emails.add(user2.getEmail());
                    inviteesVO.setEmails(emails);
                } else {
                    List<String> userIds = new ArrayList<>();
                    userIds.add(user2.getUserId());
                    inviteesVO.setUserIds(userIds);
                }
            }
            if (presenter != null) {
                presenter.addInvitee(binder, inviteesVO);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() : savedInstanceState:" + savedInstanceState);
        // The presenter is created before the saved state is restored, so the presenter exists
        // when restoration runs.
        presenter = new CalendarPresenterImpl();
        presenter.bindModel(null);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Paired with the presenter creation in onCreate: cleanup happens only when the fragment
        // itself is destroyed, not when just its view is.
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // Detaches before super.onDestroyView so the presenter stops calling into views that are
        // about to be released.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        if (presenter != null) {
            // The refresh timer runs only between onResume and onPause.
            presenter.stopRefreshTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if (presenter != null) {
            presenter.startRefreshTimer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public void onTouch(View view, MotionEvent motionEvent) {
        userTouchingMeetList = false;
        userTouchingCalendar = true;
    }

    @Override
    public void setTitle(final String title) {
        getActivity().setTitle(title);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible the presenter is asked for the title, which it
        // can deliver back through setTitle.
        if (isVisibleToUser && presenter != null) {
            presenter.getTitle();
        }
    }

    /**
     * Binders are expected in time order: the first one past the presenter's maximum end time
     * stops the loop, and the sorting and notify steps at the end still run for that call.
     */
    @Override
    public void addMeets(List<UserBinder> binders) {
        Log.d(TAG, "notifyItemsAdded: this = " + this);
        boolean isSelected = false;
        for (UserBinder binder : binders) {
            // The timestamp is formatted to a date string and parsed back, which reduces it to the
            // day that the calendar and the headers compare on.
            long time = ConversationUtils.getTimestamp(binder);
            if (time > presenter.getMaxEndTime()) {
                break;
            }
            final String meetDate = DateUtils2.formatDate(time);
            Date date = DateUtils2.parseDate(meetDate);
            if (calendarView != null) {
                List<DateState> list = calendarView.getDataList();
                isSelected = false;
                // Days are matched by their formatted strings, not Date equality, so two times on
                // the same day match. Example: two meets on one new day: the first adds a selected
                // DateState, the second finds it here and marks it selected again.
                for (int i = 0; i < list.size(); i++) {
                    DateState dateState = list.get(i);
                    if (dateState.getDate() != null) {
                        String meetDate1 = DateUtils2.formatDate(dateState.getDate().getTime());
                        String meetDate2 = DateUtils2.formatDate(date.getTime());
                        if (TextUtils.equals(meetDate1, meetDate2)) {
                            isSelected = true;
                            dateState.setSelected(isSelected);
                            break;
                        }
                    }
                }
                if (!isSelected) {
                    DateState dateState = new DateState(date, true);
                    // Added without notifying; sortDatas after the loop orders all new days at
                    // once.
                    calendarView.addData(dateState, false);
                }
            }
            if (adapter != null) {
                DateStampedEntry entry = new DateStampedEntry(date, meetDate, binder);
                // Added without notifying; sortAndNotify at the end sorts and refreshes the list
                // once for the whole batch.
                adapter.addItem(entry, false);
            }
        }

        if (calendarView != null) {
            calendarView.sortDatas();
        }

        if (adapter != null) {
            // The today header is added before sorting so it lands in date order with the meets.
            adapter.addTodayHeader();
            adapter.sortAndNotify();
        }
        if (headerDecoration != null) {
            headerDecoration.a();
        }
    }

    @Override
    public void replaceMeetItems(List<DateStampedEntry> items, int position) {
        // Stops the spinner because this is one of the places a refresh request ends.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.addItems(items, position);
            adapter.notifyDataSetChanged();
        }
        if (headerDecoration != null) {
            headerDecoration.a();
        }
    }

    @Override
    public void appendMeetItems(List<DateStampedEntry> items, int position) {
        // Cleared so the next idle scroll reports whatever row is first, even if it has the same
        // index as before the append.
        firstVisiblePosition = -1;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The old decoration is removed first, otherwise both would be drawn on the list.
        if (headerDecoration != null) {
            meetList.removeItemDecoration(headerDecoration);
        }
        com.gavin.com.library.c_2.b_2 builder = com.gavin.com.library.c_2.b_2.a(new com.gavin.com.library.e.c_2() {
            @Override
            public String a(int position) {

                // Returns null for positions outside the adapter; otherwise it returns the entry's
                // text.
                if (adapter.getItemCount() <= position || position < 0) {
                    return null;
                }
                return adapter.getItem(position).getText();
            }

            @Override
            public View b(int position) {
                // Inflates a fresh header view for the entry at the position, sized from the list
                // width, with no background in night mode and a white one otherwise.
                if (adapter.getItemCount() <= position || position < 0) {
                    return null;
                }
                int width = meetList.getWidth();
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.mx_meet_list_item_header, null, false);
                View dateView = headerView.findViewById(R.id.header_view);
                if (AppUiUtils.isNightMode(getActivity())) {
                    dateView.setBackground(null);
                } else {
                    dateView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                }
                new CalendarDateBinder(getActivity()).bind(headerView, adapter.getItem(position), width);
                return headerView;
            }
        });
        builder.a(ViewUtils.dpToPx(getActivity(), 30.0F));
        headerDecoration = builder.a();
        meetList.addItemDecoration(headerDecoration);

        adapter.setItems(items);
        adapter.sortAndNotify();

        // The global-layout listener scrolls to the presenter's selected date once, after the new
        // items are laid out, because scrolling before layout has no positions to go to.
        meetList.setTag(position);
        meetList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!dateScrolled) {
                    scrollToDate(presenter.getSelectedDate());
                    dateScrolled = true;
                }
            }
        });
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout must be set before initViews looks up views by id.
        super.setContentView(R.layout.fragment_meet_list);
        Log.d(TAG, "onCreateViewLazy()");
        initViews();
    }

    @Override
    public void showUpdatedMeets(List<UserBinder> binders) {
        // Unlike addMeets, every binder is handled, including ones after a meet past the maximum
        // end time.
        if (binders != null) {
            for (UserBinder binder : binders) {
                long time = ConversationUtils.getTimestamp(binder);
                final String meetDate = DateUtils2.formatDate(time);
                Date date = DateUtils2.parseDate(meetDate);
                String removedMeetDate = null;
                if (adapter != null) {
                    // The date string returned by the adapter, when non-empty, is removed from the
                    // calendar. Both calls pass false, and the calendar is notified once after the
                    // loop.
                    removedMeetDate = adapter.updateMeetDate(binder, false);
                }
                if (removedMeetDate != null && removedMeetDate.length() > 0) {
                    if (calendarView != null) {
                        calendarView.removeDataByDate(removedMeetDate, false);
                    }
                }
                // Only a meet within the presenter's maximum end time marks or adds its day on the
                // calendar, using the same day matching as addMeets.
                if (calendarView != null && time <= presenter.getMaxEndTime()) {
                    boolean isSelected = false;
                    List<DateState> list = calendarView.getDataList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            DateState dateState = list.get(i);
                            if (dateState.getDate() != null) {
                                String meetDate1 = DateUtils2.formatDate(dateState.getDate().getTime());
                                String meetDate2 = DateUtils2.formatDate(date.getTime());
                                if (TextUtils.equals(meetDate1, meetDate2)) {
                                    isSelected = true;
                                    dateState.setSelected(isSelected);
                                    break;
                                }
                            }
                        }
                    }
                    if (!isSelected) {
                        DateState dateState = new DateState(date, true);
                        calendarView.addData(dateState, false);
                    }
                }
                // A meet past the maximum end time is taken out of the list instead of being
                // shown.
                if (time > presenter.getMaxEndTime()) {
                    adapter.removeMeet(binder, false);
                }
            }
        }

        if (calendarView != null) {
            calendarView.sortDatas();
            // Needed because the removals and additions above were made with notify set to false.
            calendarView.notifyDataChanged();
        }

        if (adapter != null) {
            adapter.addTodayHeader();
            adapter.sortAndNotify();
        }

        if (headerDecoration != null) {
            headerDecoration.a();
        }
    }

    @Override
    public void showFutureDates(List<DateState> list, int position) {
        if (calendarView != null) {
            // Passes the days and the position to the calendar as they are; the list is not
            // touched.
            calendarView.addDatas(list, position);
        }
    }

    private void showMeetDescription(MeetViewHolder.MeetActionTag actionTag) {
        // Opens the meet's recording file by its URL. Nothing happens when the tag, the meet, the
        // file or the URL is missing.
        if (actionTag != null && actionTag.meet != null) {
            BinderFileResource fileResource = actionTag.meet.getRecordFile();
            if (fileResource != null) {
                String url = fileResource.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    ViewUtils.openFileChecked(BinderSdkController.getAppContext(), url);
                }
            }
        }
    }

    /**
     * Like addMeets, the first binder past the maximum end time ends the loop early; the refresh
     * below still runs.
     */
    @Override
    public void removeMeets(List<UserBinder> binders) {
        for (UserBinder binder : binders) {
            long time = ConversationUtils.getTimestamp(binder);
            if (time > presenter.getMaxEndTime()) {
                break;
            }
            String removedMeetDate = null;
            if (adapter != null) {
                // As in showUpdatedMeets, a non-empty date string returned by the adapter is
                // removed from the calendar.
                removedMeetDate = adapter.removeMeet(binder, false);
            }
            if (removedMeetDate != null && removedMeetDate.length() > 0) {
                if (calendarView != null) {
                    calendarView.removeDataByDate(removedMeetDate, false);
                }
            }
        }
        if (adapter != null) {
            adapter.addTodayHeader();
            adapter.sortAndNotify();
            // Removing entries shifts positions, so the list is scrolled back to the selected date
            // after re-sorting.
            scrollToDate(getSelectedDate());
        }
        if (calendarView != null) {
            calendarView.notifyDataChanged();
        }
        if (headerDecoration != null) {
            headerDecoration.a();
        }
    }

    @Override
    public void showAudioCallJoined(UserBinder binder) {
        if (binder != null) {
            Bundle params = new Bundle();
            // The meet owner is passed as the call peer for the live meet screen.
            params.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
            NavigationHelper.startLiveMeetWithMeet(getContext(), new MeetImpl(binder), params);
        }
    }

    private void scrollToDate(Date date) {
        if (adapter != null && presenter != null) {
            // A negative index means the date is not in the list, and then no scroll happens.
            // Offset 0 puts the entry at the top.
            int index = adapter.indexOfDate(date);
            if (index >= 0 && index < adapter.getItemCount()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) meetList.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
    }

    @Override
    public void showInvitees(InviteesVO inviteesVO) {

    }

    @Override
    public void showSelectedDate(Date date) {
        highlightDate(date);
        scrollToDate(date);
    }

    private void highlightDate(Date date) {
        if (presenter != null && calendarView != null) {
            calendarView.scrollToDate(date);
        }
    }

    @Override
    public void prepareMeetStart() {
        // Shows a progress HUD labelled with the localized "Starting" string.
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(R.string.Starting));
    }

    @Override
    public void setCalendarListItems(final List<DateState> days, int position) {
        // The days are shown at once, then padded after a post, because getColumnCount needs the
        // calendar's measured width. Example: 6 columns add 5 placeholder days. When the width is
        // still 0, the loop bound is -1 and nothing is added. The caller's list itself is
        // extended.
        Log.d(TAG, "setCalendarListItems listDays = " + days.size() + " / position = " + position);
        calendarView.setTag(position);
        calendarView.setDatas(days);
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // pad the end with empty placeholder days
                for (int i = 0; i < getColumnCount() - 1; i++) {
                    days.add(new DateState(true));
                }
                calendarView.setDatas(days);
                listReady = false;
                // The listener is registered each time, but listReady limits the highlight to the
                // first layout after this call.
                calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!listReady) {
                            highlightDate(presenter.getSelectedDate());
                            listReady = true;
                        }
                    }
                });
            }
        });
    }

    @Override
    public ItemClickViewHolder createViewHolder(ViewGroup parent, int pos) {
        // Every day cell is sized with the cached day width and item height, so all cells share
        // one size.
        View childView = LayoutInflater.from(getActivity()).inflate(R.layout.mx_calendar_list_item_2, parent, false);
        return new CalendarDayViewHolder(getActivity(), childView, getDayWidth(), getItemHeight(), new CalendarDayViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (calendarView != null) {
                    // A tap counts as a calendar touch, so the position change from the smooth
                    // scroll is passed on to the list by onPositionChanged.
                    userTouchingMeetList = false;
                    userTouchingCalendar = true;
                    calendarView.smoothScrollToPosition(position);
                }
            }
        });
    }
    private void onItemAction(MeetViewHolder.MeetActionTag tag) {
        // A null tag is ignored, as is any action value other than 0 to 3.
        if (tag == null) {
            return;
        }
        switch (tag.action) {
            case 0: // start
            {
                // Start and join both check the same join-meet listener on the client delegate;
                // when it is set, it replaces the built-in start or join flow.
                ActionListener<Meet> listener = ((MEPClientDelegate)MEPClient.getClientDelegate()).getJoinMeetListener();
                if (listener != null) {
                    Log.i(TAG, "Click start button: notify callback");
                    listener.onAction(null, new MeetImpl(tag.meet));
                } else {
                    if (presenter != null) {
                        presenter.startScheduledMeet(tag.meet);
                    }
                }
                break;
            }
            case 1: // join
            {
                ActionListener<Meet> listener = ((MEPClientDelegate)MEPClient.getClientDelegate()).getJoinMeetListener();
                if (listener != null) {
                    Log.i(TAG, "Click join button: notify callback");
                    listener.onAction(null, new MeetImpl(tag.meet));
                } else {
                    requestPermissionAndJoin(tag.meet);
                }
                break;
            }
            case 2: // already in meet
            {
                ViewUtils.exitFloatingWindow();
                break;
            }
            case 3: { // delete
                if (presenter != null) {
                    presenter.deleteMeet(tag.meet);
                }
                break;
            }
        }
    }
    @Override
    public void showMeetStarted(String s) {
        // Opens the live meet screen with an empty bundle; the string argument is not passed on.
        Bundle params = new Bundle();
        NavigationHelper.startLiveMeetMode2Bundle(getContext(), params);
    }

    /**
     * The waiting room of the meet's board, in its waiting state, as its minimized bubble reopens
     * it.
     */
    @Override
    public void showWaitingRoom(UserBinder meet) {
        // Only the board id is set on the Binder2, which is wrapped in a TaskVO with Parceler so
        // it can travel in the fragment arguments.
        Binder2 board = new Binder2();
        board.setObjectId(meet.getBoardId());
        TaskVO room = new TaskVO();
        room.setBinder(board);
        Bundle args = new Bundle();
        args.putString("sessioncode", meet.getMeetSessionKey());
        args.putString("topic", meet.getName());
        args.putParcelable("BinderObjectVO", Parcels.wrap(room));
        ToastUtil.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8),
                WaitingRoomFragment.class.getName(), args);
    }
}
