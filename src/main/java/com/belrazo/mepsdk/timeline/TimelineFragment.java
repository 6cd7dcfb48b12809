/*
 * Shows a list of chats and meets in a RecyclerView filled by a presenter, with optional filter
 * tabs and a long-press context menu. The fragment is the presenter's view. onCreate builds the
 * adapter and filter list. onViewCreated assigns every view field and only then attaches itself,
 * and onDestroyView detaches it. Row clicks flow through actionListener either to the presenter or
 * to the current ItemListener callback, which by default opens the chat or runs the join-meet
 * flow. Pause, resume, hidden and user-visible changes each update one shared visibility gate, and
 * the gate's active state is pushed to the presenter right after each change.
 */
package com.belrazo.mepsdk.timeline;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.theme.color.ColorBlendUtils;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.mepsdk.ClientDelegate;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenChatSearch;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.mepsdk.util.FeatureGate;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.mepsdk.widget.MXRecyclerView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TimelineFragment extends BaseFragment implements TimelineView {
    private static final String TAG = TimelineFragment.class.getSimpleName();

    /**
     * With no arguments bundle, or no show_tabs key in it, the tabs default to shown.
     */
    private boolean shouldShowTabs() {
        if (getArguments() == null)
            return true;
        return getArguments().getBoolean("show_tabs", true);
    }

    /**
     * Receives the unread count forwarded by setProgress and the chat and meet actions coming from
     * row clicks; the callback field starts out as itemListener.
     */
    public interface ItemListener {
        void onUnreadChanged(int unread);

        void onChatOpened(UserBinder binder);

        void onMeetJoined(UserBinder binder);
    }

    /**
     * Every context-menu entry uses this group id, so onContextItemSelected handles only these
     * entries and passes any other item to the superclass; the item id then picks the action.
     */
    private static final int MENU_GROUP = 2017;
    private static final int MENU_ITEM_MARK_READ = 100;
    private static final int MENU_ITEM_FAVORITE = 200;
    private static final int MENU_ITEM_OPEN = 300;
    private static final int MENU_ITEM_SETTINGS = 400;
    private static final int MENU_ITEM_SEARCH = 500;

    /**
     * Defaults to false; in lite mode the tabs and their listener are still created, but the tab
     * layout is hidden.
     */
    private boolean isLiteMode() {
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean("is_lite", false);
    }

    private MXRecyclerView recyclerView;
    private TimelineAdapter adapter;
    private View emptyView;
    private View invitationBanner;
    private TextView invitationSubtitle;

    /**
     * Passed to the adapter in onCreate. Chat and join clicks are routed through callback, and the
     * remaining clicks go straight to the presenter or to ToastUtil.
     */
    private final TimelineAdapter.TimelineCallback actionListener = new TimelineAdapter.TimelineCallback() {
        @Override
        public void onChatClick(ChatWrapper chat) {
            Log.d(TAG, "onChatClicked, {}", chat);
            // callback is not final, so it is checked for null before use even though it starts
            // out as itemListener.
            if (callback != null) {
                callback.onChatOpened(chat.getEntity());
            }
        }

        @Override
        public void onReturnClick(MeetWrapper meet) {
            ToastUtil.exitFloatingWindow();
        }

        @Override
        public void onDeclineClick(MeetWrapper meet) {
            Log.d(TAG, "onMeetDeclineClicked, {}", meet);
            presenter.joinMeet(meet);
        }

        @Override
        public void onJoinClick(MeetWrapper meet) {
            Log.d(TAG, "onMeetJoinClicked, {}", meet);
            if (callback != null) {
                callback.onMeetJoined(meet.getEntity());
            }
        }

        @Override
        public void onMeetClick(MeetWrapper meet) {
            Log.d(TAG, "onMeetAcceptClicked, {}", meet);
            presenter.returnToMeet(meet);
        }
    };

    private final TabLayout.OnTabSelectedListener tabListener
            = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs carry no tag object, so the filter is found by the tab's visible text; this
            // works because each tab's text was set from the same filter's getName.
            String tag = tab.getText().toString();
            TimelineFilter filter = findFilter(tag);
            presenter.setFilter(filter);
            // Selecting a narrower filter hides the invitation banner; only the All filter asks
            // the presenter to load more items.
            if (!TextUtils.equals(filter.getName(), allFilter.getName())) {
                hideLoading();
            } else {
                presenter.loadMoreItems();
            }
            Log.d(TAG, "update filter with " + tab.getText());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Linear scan by name that falls back to allFilter, so the result is never null. For example,
     * a tab whose text equals getString(R.string.Clients) maps to clientFilter, and an unmatched
     * text maps to allFilter.
     */
    private TimelineFilter findFilter(String tag) {
        for (TimelineFilter filter : filters) {
            if (tag.equals(filter.getName())) {
                return filter;
            }
        }

        return allFilter;
    }

    /**
     * getName resolves a string resource on every call, so filter names can only be read while the
     * fragment is attached to a context.
     */
    private final TimelineFilter allFilter = new TimelineFilter() {
        @Override
        public String getName() {
            return getString(R.string.All);
        }

        @Override
        public boolean matches(MemberItem item) {
            return true;
        }
    };

    /**
     * Internal rows are neither external nor team. clientFilter keeps external rows that are not
     * team rows. Team rows therefore pass only allFilter.
     */
    private final TimelineFilter internalFilter = new TimelineFilter() {
        @Override
        public boolean matches(MemberItem item) {
            return !item.isExternal() && !item.isTeam();
        }

        @Override
        public String getName() {
            return getString(R.string.internal);
        }
    };

    private final TimelineFilter clientFilter = new TimelineFilter() {
        @Override
        public boolean matches(MemberItem item) {
            return item.isExternal() && !item.isTeam();
        }

        @Override
        public String getName() {
            return getString(R.string.Clients);
        }
    };

    /**
     * Filled once in onCreate; onViewCreated adds one tab per entry in this order, so list index
     * equals tab position.
     */
    private final List<TimelineFilter> filters = new ArrayList<>();

    /**
     * Created with the fragment and outlives its views: attachView and detachView follow the view
     * lifecycle, while cleanup runs only in onDestroy.
     */
    private final TimelinePresenter presenter = new TimelinePresenter2();

    private final ItemListener itemListener = new ItemListener() {
        @Override
        public void onUnreadChanged(int unread) {
        }

        @Override
        public void onChatOpened(UserBinder binder) {
            // Opens the chat screen for the clicked binder using the hosting activity.
            new OpenChat(getActivity(), null).execute(binder);
        }

        // Three outcomes, in priority order. A join listener registered on the client delegate
        // takes over entirely. Otherwise, a meet that is already running shows a join failure.
        // Otherwise permission is requested, and once it is granted the presenter removes or
        // updates the binder depending on isUCMeet. When the permission helper field is null,
        // nothing happens.
        @Override
        public void onMeetJoined(final UserBinder binder) {
            ClientDelegate client = MEPClient.getClientDelegate();
            ActionListener<Meet> listener =
                    ((MEPClientDelegate) client).getJoinMeetListener();
            if (listener != null) {
                Log.i(TAG, "Click join button: notify callback");
                listener.onAction(null,
                        new MeetImpl(binder));
                return;
            }
            if (LiveMeetManager.isMeetStarted()) {
                MeetCalendarUtils.showJoinFailure(true);
                return;
            }
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermission(getActivity(),
                        20190,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(int requestCode) {
                                if (binder.isUCMeet()) {
                                    presenter.onBinderRemoved(binder);
                                } else {
                                    presenter.onBinderUpdated(binder);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Defaults to the built-in listener; every use checks it for null.
     */
    private ItemListener callback = itemListener;

    // tracks the visibility state that is reported to the presenter
    private final FeatureGate visibilityState = new FeatureGate();

    private void openSettings(UserBinder binder) {
        new OpenChatSetting(getContext(), null).execute(binder);
    }

    /**
     * Forwards the count reported by the presenter to callback as an unread change.
     */
    @Override
    public void setProgress(int unread) {
        if (callback != null) {
            callback.onUnreadChanged(unread);
        }
    }

    @Override
    public void setTitle(String msg) {
        MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), msg, null);
    }

    /**
     * An empty list swaps in the placeholder without calling the adapter, so the adapter keeps its
     * previous rows while the list is hidden. A non-empty list hands its rows to the adapter and
     * redraws the whole list rather than single rows.
     */
    @Override
    public void showItems(List<MemberItem> items) {
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        invitationBanner.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
    }

    /**
     * info.position is the long-pressed row. The row is cast to ChatWrapper because
     * onCreateContextMenu adds no entries for team rows. Every item in MENU_GROUP is consumed,
     * including ids that match no case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Is this the menu item you selected?
        if (item.getGroupId() == MENU_GROUP) {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ChatWrapper chat = (ChatWrapper) adapter.getItem(info.position);
            switch (item.getItemId()) {
                case MENU_ITEM_MARK_READ:
                    presenter.markRead(chat);
                    break;
                case MENU_ITEM_FAVORITE:
                    presenter.toggleFavorite(chat);
                    break;
                case MENU_ITEM_OPEN:
                    presenter.openChat(chat);
                    break;
                case MENU_ITEM_SETTINGS:
                    openSettings(chat.getEntity());
                    break;
                case MENU_ITEM_SEARCH:
                    new OpenChatSearch(getContext(), null).execute(chat.getEntity());
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs before any view exists. hasMoreItems sets the adapter flag and decides whether the
     * internal and client filters join allFilter; when it is false, onViewCreated also hides the
     * tabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The application context is used, so the adapter holds no reference to the activity.
        adapter = new TimelineAdapter(BinderSdkController.getAppContext(),
                presenter.hasMoreItems(),
                actionListener);

        this.filters.add(this.allFilter);
        if (presenter.hasMoreItems()) {
            this.filters.add(this.internalFilter);
            this.filters.add(this.clientFilter);
        }
    }

    /**
     * Team rows get no menu at all. Other rows get a header in the branding color, Mark as Read
     * only when the unread count is above zero, then Settings and Search. The pressed row is
     * marked selected and redrawn; refreshMenu clears that selection.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        MemberItem item = adapter.getItem(info.position);
        if (item.isTeam()) {
            return;
        }

        ChatWrapper chat = (ChatWrapper) item;

        final SpannableString str = new SpannableString(chat.getDisplayName());
        int color = BrandingManager.getInstance().getBrandingColor();
        // The span covers the whole name, from index 0 to its length, with no span flags.
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(), 0);
        menu.setHeaderTitle(str);

        if (chat.getUnreadCount() > 0) {
            menu.add(MENU_GROUP, MENU_ITEM_MARK_READ, 0, R.string.Mark_As_Read);
        }

        menu.add(MENU_GROUP, MENU_ITEM_SETTINGS, 0, R.string.Settings);
        menu.add(MENU_GROUP, MENU_ITEM_SEARCH, 0, R.string.Search);

        adapter.setSelectedPosition(info.position);
        adapter.notifyItemChanged(info.position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mep_fragment_timeline, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released only when the fragment itself is destroyed, not when just its
        // view goes away.
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Detaching here pairs with attachView at the end of onViewCreated, so the presenter stops
        // holding this view once its widgets are gone.
        presenter.detachView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        // Ignored while the fragment is not attached to an activity; in that case the gate and the
        // presenter are left unchanged.
        if (getActivity() == null)
            return;

        // Hiding suppresses the gate and showing lifts the suppression; the presenter then
        // receives the combined active state.
        this.visibilityState.setSuppressed(hidden);
        this.presenter.setVisible(this.visibilityState.isActive());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Pausing disables the gate, and onResume enables it again, so the presenter tracks
        // foreground state through the same gate.
        this.visibilityState.setEnabled(false);
        this.presenter.setVisible(this.visibilityState.isActive());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        this.visibilityState.setEnabled(true);
        this.presenter.setVisible(this.visibilityState.isActive());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.timeline_filter_tabs);
        // Tabs appear only when the presenter reports more items and the show_tabs argument allows
        // them; otherwise the layout is hidden and no tabs are added.
        if (presenter.hasMoreItems() && shouldShowTabs()) {
            tabLayout.setVisibility(isLiteMode() ? View.GONE : View.VISIBLE);
            for (TimelineFilter item : filters) {
                tabLayout.addTab(tabLayout.newTab().setText(item.getName()));
            }
            tabLayout.addOnTabSelectedListener(tabListener);

            // Selected tab text uses the branding foreground color, and other tabs use the same
            // color with alpha adjusted by 0.15. A state list picks the first matching entry, so
            // state_selected must come before the empty catch-all set.
            int baseColor = BrandingManager
                    .getInstance()
                    .getNewBrandingForegroundColor();
            int activeColor = baseColor;
            int normalColor = ColorBlendUtils.adjustAlpha(baseColor, 0.15f);
            tabLayout.setTabTextColors(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[0],
                    },
                    new int[]{
                            activeColor,
                            normalColor,
                    }
            ));

            // The TabLayout's first child is its tab strip. Each tab view gets a minimum width of
            // the screen width divided by the tab count; for example, 1080 px over 3 tabs gives
            // 360 px each. A count of zero is skipped, which avoids division by zero.
            ViewGroup stripView = (ViewGroup) tabLayout.getChildAt(0);
            int childCount = stripView.getChildCount();
            if (childCount != 0 && getContext() != null) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                int minimumWidth = dm.widthPixels / childCount;
                for (int i = 0; i < childCount; ++i) {
                    View child = stripView.getChildAt(i);
                    child.setMinimumWidth(minimumWidth);
                }
            }
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        invitationBanner = view.findViewById(R.id.timeline_invitation_banner);
        invitationBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyView();
            }
        });
        invitationSubtitle = (TextView) view.findViewById(R.id.timeline_invitation_subtitle);
        emptyView = view.findViewById(R.id.timeline_placeholder);
        recyclerView = (MXRecyclerView) view.findViewById(R.id.timeline_binder_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Attach the click listener for the context item menu
        recyclerView.setOnCreateContextMenuListener(this);

        // Attached last, after every view field is assigned, so presenter calls such as showItems
        // or hideLoading find those fields set.
        presenter.attachView(this);
    }

    /**
     * Also called when a non-All filter tab is selected.
     */
    @Override
    public void hideLoading() {
        invitationBanner.setVisibility(View.GONE);
    }

    /**
     * May be called before the fragment is attached, which is why the activity check guards the
     * gate update. The hint marks the gate available or unavailable.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (getActivity() == null)
            return;

        this.visibilityState.setAvailable(isVisibleToUser);
        this.presenter.setVisible(this.visibilityState.isActive());
    }

    /**
     * Removes the row highlight set in onCreateContextMenu; the adapter is null before onCreate
     * has run, hence the check.
     */
    public void refreshMenu(Menu menu) {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public void showMeet(Meet meet, Bundle param) {
        // Starts the live meet screen from the hosting activity, passing the presenter's
        // parameters through.
        NavigationHelper.startLiveMeetWithMeet(getActivity(), meet, param);
    }

    @Override
    public void showToast(String msg) {
        Bundle b = new Bundle();
        NavigationHelper.startLiveMeetMode2Bundle(getContext(), b);
    }
}
