/*
 * Runs the main tabbed screen: a ViewPager fed by ChatPagerAdapter, a TabLayout strip bound to it,
 * and a toolbar whose options menu is rebuilt for whichever page is current. onCreate registers
 * four local broadcast receivers and two account-feature listeners, applies branding colors,
 * builds the adapter (the "lite" extra hides the tab strip) and calls initTabs; onDestroy removes
 * the same receivers and listeners. Tab changes, account changes and contacts search collapse call
 * invalidateOptionsMenu, which reruns onCreateOptionsMenu to pick items from the current page's
 * fragment class and the groupSettings permissions. Menu actions go to host listeners from the
 * client delegate when registered, and otherwise start stack activities or show popup menus.
 */
package com.belrazo.mepsdk.internal.landing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.TextBubble;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionMarker;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.util.SnackbarHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.BadgeView;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.ClientDelegate;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarMeetListFragment;
import com.belrazo.mepsdk.calendar.CallNowFragment;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;
import com.belrazo.mepsdk.inbox.InboxEntryFragment;
import com.belrazo.mepsdk.invitation.link.InviteLinkFragment;
import com.belrazo.mepsdk.helper.LogReporter;
import com.belrazo.mepsdk.helper.UpgradeDialogHelper;
import com.belrazo.mepsdk.profile.ProfileFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.SsoHelper;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChatPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private View rootLayout;

    /**
     * Taken from the first tab's custom view in initTabs and left null when there are no tabs, so
     * the unread receiver checks it before use.
     */
    private BadgeView timelineBadge;
    /**
     * Taken from the second tab's custom view in initTabs; the invitation receiver stores the
     * count here and onCreateOptionsMenu reads it back.
     */
    private BadgeView contactsBadge;

    /**
     * Assigned only in onCreateOptionsMenu, when the timeline menu's inbox action view contains
     * the indicator; stays null before the first timeline menu, hence the null check in the
     * invitation receiver.
     */
    private ImageView inboxIndicator;

    /**
     * Finishes this activity when the hide-main-window local broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver hideWindowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.belrazo.ACTION_HIDE_MAIN_WINDOW".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_HIDE_MAIN_WINDOW");
                MainActivity.this.finish();
            }
        }
    };

    /**
     * Copies the unread count extra into the first tab's badge; a missing extra reads as 0.
     */
    private BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED".equals(action)) {
                if (timelineBadge != null) {
                    timelineBadge.setBadgeCount(intent.getIntExtra("com.belrazo.EXTRA_UNREAD_COUNT", 0));
                }
            }
        }
    };

    /**
     * Handles invitation-count updates. The inbox indicator is shown only when the total is
     * nonzero and the trial is active, for example total 3 with an active trial gives VISIBLE,
     * while total 0 gives GONE whatever the trial state.
     */
    private BroadcastReceiver invitationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.belrazo.ACTION_UPDATE_INVITATION_COUNT".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_UPDATE_INVITATION_COUNT");

                int total = intent.getIntExtra("total", 0);
                if (inboxIndicator != null)
                    inboxIndicator.setVisibility(total == 0 || !groupSettings.isTrialActive() ? View.GONE : View.VISIBLE);

                if (contactsBadge != null) {
                    // The count is kept on the hidden badge so onCreateOptionsMenu can later read
                    // it with getBadgeCount to decide the inbox indicator.
                    contactsBadge.setBadgeCount(total);
                    contactsBadge.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Shows a localized snackbar on the root layout after an internal-user invite succeeds;
     * rootLayout is null until onCreate finds it.
     */
    private BroadcastReceiver inviteSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("action_invite_internal_user_success".equals(action)) {
                if (rootLayout != null) {
                    SnackbarHelper.show(rootLayout, BinderSdkController.getLocalizedString(R.string.Invite_successfully_sent), 0);
                }
            }
        }
    };

    /**
     * Opens the schedule screen in the stack activity class NavigationHelper returns for 8. When
     * the calendar list fragment exists in the adapter, its selected date is passed as epoch
     * milliseconds under "schedule_time"; otherwise the bundle is empty.
     */
    private void showScheduleMeet() {
        Bundle args = new Bundle();
        Fragment existingFragment = pagerAdapter.findFragment(CalendarMeetListFragment.class);
        if (existingFragment != null && existingFragment instanceof CalendarMeetListFragment) {
            args.putLong("schedule_time", ((CalendarMeetListFragment) existingFragment).getSelectedDate().getTime());
        }
        ViewUtils.startStackActivityWithTag(this, NavigationHelper.getActivityClass(8),
                ScheduleMeetFragment.class.getName(), args, ScheduleMeetFragment.TAG);
    }

    /**
     * Builds the tab strip from the pager and the adapter's TabPageProvider, fetches the badges
     * and attaches the selection listener. It runs from onCreate and again from
     * groupSettingListener after the tab set is rebuilt.
     */
    private void initTabs() {
        Log.i(TAG, "initTabs");
        TabPageProvider tabPageProvider = pagerAdapter.getTabPageProvider();
        // Must run before getTabCount, because binding to the pager is what creates one tab per
        // adapter page.
        tabLayout.setupWithViewPager(viewPager);
        final int count = tabLayout.getTabCount();
        for (int index = 0; index < count; index++) {
            // The custom view is set before the badge lookups below, which search inside it for
            // R.id.tv_badge.
            tabLayout.getTabAt(index).setCustomView(tabPageProvider.getTabLayout(index));
            tabLayout.getTabAt(index).setIcon(tabPageProvider.getTabIcon(index));
            tabLayout.getTabAt(index).setContentDescription(tabPageProvider.getTabName(index));
        }

        // Set initial state
        if (count > 0) {
            // Initialize unread count
            timelineBadge = (BadgeView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
            // Only a nonzero unread count is written; zero leaves the badge as the layout created
            // it.
            int unread = MEPClient.getUnreadMessageCount();
            if (unread != 0) {
                timelineBadge.setBadgeCount(unread);
            }
        }

        if (count > 1) {
            contactsBadge = (BadgeView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_badge);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabSelected tab = " + tab);
                // Maps the tab position to its fragment class and looks up the live instance,
                // which may be null if the page has not been created.
                Class<? extends Fragment> cls = pagerAdapter.getFragmentClass(tab.getPosition());
                Fragment fragment = pagerAdapter.findFragment(cls);
                // Restores the branding color in case contacts search had turned the toolbar
                // white.
                updateToolbarBackground(false);
                onTabFragmentSelected(fragment);
                // Reruns onCreateOptionsMenu, which reads the pager's current item to choose the
                // menu for the new tab.
                invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabReselected tab = " + tab);
                Class<? extends Fragment> cls = pagerAdapter.getFragmentClass(tab.getPosition());
                Fragment fragment = pagerAdapter.findFragment(cls);
                // Reselecting the contacts tab closes its search view and resets the toolbar
                // color.
                if (fragment != null && fragment instanceof ContactsFragment) {
                    ((ContactsFragment) fragment).showSearch(false);
                    updateToolbarBackground(false);
                }
                invalidateOptionsMenu();
            }
        });

        // Select the first tab once the listener is attached
        if (count > 0) {
            tabLayout.getTabAt(0).select();
        }

        // Elevation of one dp in pixels, e.g. density 3.0 gives 3 px.
        float density = getBaseContext().getResources().getDisplayMetrics().density;
        ViewCompat.setElevation(tabLayout, density);
    }

    private void onTabFragmentSelected(Fragment fragment) {
    }

    @Override
    public void onBackPressed() {
        // A registered close-button listener replaces default back handling, so the activity stays
        // open unless that listener closes it. The delegate is cast to MEPClientDelegate, so a
        // delegate of another type throws ClassCastException here.
        ActionListener<Void> actionListener = ((MEPClientDelegate) MEPClient.getClientDelegate()).getCloseButtonListener();
        if (actionListener != null) {
            actionListener.onAction(toolbar, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Hands the closed context menu to the timeline fragment so it can refresh its menu state;
        // nothing happens if that fragment is absent.
        Fragment fragment = pagerAdapter.findFragment(TimelineFragment.class);
        if (fragment instanceof TimelineFragment) {
            ((TimelineFragment) fragment).refreshMenu(menu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Each receiver registered here has a matching unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.belrazo.ACTION_HIDE_MAIN_WINDOW");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(hideWindowReceiver, intentFilter);

        intentFilter = new IntentFilter("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(invitationCountReceiver, intentFilter);

        intentFilter = new IntentFilter("com.belrazo.ACTION_UNREAD_COUNT_UPDATED");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(unreadCountReceiver, intentFilter);

        intentFilter = new IntentFilter("action_invite_internal_user_success");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(inviteSuccessReceiver, intentFilter);

        AppConfig.getInstance().reload(null);
        UpgradeDialogHelper.getInstance().registerUpdateCheck();
        // The content view must be set before the findViewById calls below.
        super.setContentView(R.layout.wl_activity_main);
        // The session callback is kept as groupSettings for the receivers and menus; both
        // listeners added here are removed in onDestroy.
        groupSettings = SessionManager.getInstance().getSessionCallback();
        groupSettings.addSessionListener(groupListener);
        groupSettings.addProfileListener(groupSettingListener);
        // Seeds the last seen premium flag so groupSettingListener rebuilds tabs only when it
        // actually changes.
        meetingEnabled = groupSettings.isPremium();
        // Status Bar color
        qiu.niorgai.a_2.a(this, BrandingManager.getInstance().getNewBrandingColor());
        // Apply branding colors to annotation and page layers
        int newBrandingColor = BrandingManager.getInstance().getBrandingColor();
        ColorFilter newBrandingColorFilter = BrandingManager.getInstance().getBrandingColorFilter();
        // These are static fields, so the branding color becomes the default for every later
        // marker, element, bubble and action layer in the process, not just this screen.
        PositionMarker.defaultColor = newBrandingColor;
        DrawableElement.defaultColor = newBrandingColor;
        TextBubble.highlightColor = newBrandingColor;
        ActionLayer.tintFilter = newBrandingColorFilter;
        rootLayout = findViewById(R.id.main_activity_root_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(BrandingManager.getInstance().getNewBrandingForegroundColor());
        viewPager = (ViewPager) findViewById(R.id.tabContent);
        // Keeps pages up to four positions away from the current one attached instead of
        // destroyed.
        viewPager.setOffscreenPageLimit(4);
        // Lite mode comes from the "lite" boolean extra; it is passed to the adapter and hides the
        // tab strip.
        boolean isLiteMode = isLiteMode(getIntent());
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), isLiteMode);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.bottom_tabs);
        tabLayout.setVisibility(isLiteMode ? View.GONE : View.VISIBLE);
        // Needs the adapter already set on the pager and tabLayout already found, since
        // setupWithViewPager reads both.
        initTabs();
        UpgradeDialogHelper.getInstance().checkUpgrade(this);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return Return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Chooses the menu by the fragment class of the pager's current page. The profile page
        // returns false, so no options menu shows; any other class returns true, and an unmatched
        // class gets an empty menu.
        int position;
        Log.i(TAG, "onCreateOptionsMenu");
        // The same Menu object is reused across invalidations, so old items are cleared before
        // inflating.
        menu.clear();
        // Four dp in pixels, e.g. density 2.0 gives 8 px; the timeline page uses 0 instead.
        float elevation = 4.0f * getBaseContext().getResources().getDisplayMetrics().density;
        LinearLayout elevationHelper = (LinearLayout) findViewById(R.id.elevationHelper);
        // The elevation helper view is shown and given an elevation only on API 28 and above;
        // below that only the action bar elevation changes.
        if (Build.VERSION.SDK_INT >= 28) {
            elevationHelper.setVisibility(View.VISIBLE);
        }
        position = viewPager.getCurrentItem();
        Class<? extends Fragment> cls = pagerAdapter.getFragmentClass(position);

        if (cls == TimelineFragment.class) {
            setTitle(R.string.Conversations);
            // When the group's user-creation-disabled flag is true, both invite options below are
            // false.
            boolean canMention = SessionManager.getInstance().getBinderStore().getCurrentGroup().isUserCreationDisabled();
            // Internal invites also need the profile permission and an empty group external id.
            boolean isInternal = !canMention && MyProfileInteractorImpl.getInstance().getSettings().canInviteInternalUsers() && TextUtils.isEmpty(SessionManager.getInstance().getBinderStore().getCurrentGroup().getExternalId());
            // Client invites need client invite enabled, no local SSO login and an active trial.
            boolean isExternal = !canMention && SessionManager.getInstance().getSessionCallback().isClientInviteEnabled() && !SsoHelper.hasLocalSsoLogin() && groupSettings.isTrialActive();
            boolean isPaidMember = groupSettings.isTrialActive();
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_timeline_tab, menu);
            Drawable drawablePlus = menu.findItem(R.id.menu_timeline_plus).getIcon();
            drawablePlus.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColorFilter());
            // The plus button appears if any path is open, e.g. an active trial alone shows it,
            // and tapping then leads to showAddMenu with fromTimeline true.
            menu.findItem(R.id.menu_timeline_plus).setVisible(isInternal || isExternal || isPaidMember);
            Drawable drawableSearch = menu.findItem(R.id.menu_timeline_search).getIcon();
            drawableSearch.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColorFilter());
            menu.findItem(R.id.menu_inbox_entry).setVisible(!SessionManager.getInstance().getBinderStore().getCurrentGroup().isInboxHidden());
            View inbox = menu.findItem(R.id.menu_inbox_entry).getActionView();
            if (inbox != null) {
                inboxIndicator = (ImageView) inbox.findViewById(R.id.btn_entry_inbox_indicator);
                if (inboxIndicator != null) {
                    // Uses the count stored on the hidden contacts badge, with the same
                    // nonzero-and-trial rule the invitation receiver applies.
                    boolean hasNotify = contactsBadge != null && contactsBadge.getBadgeCount() > 0 && (groupSettings.isTrialActive());
                    inboxIndicator.setVisibility(hasNotify ? View.VISIBLE : View.GONE);
                }

                inbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInboxFragment();
                    }
                });
            }

            // Posting defers the lookup until after the menu is created and its item views exist;
            // during this method findViewById for the item would find nothing. A long press on the
            // plus button then sends logs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View view2 = findViewById(R.id.menu_timeline_plus);
                    if (view2 != null) {
                        view2.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                LogReporter.sendLogs(MainActivity.this);
                                return true;
                            }
                        });
                    }
                }
            });

            if (getSupportActionBar() != null) {
                // The timeline page flattens the toolbar to zero elevation while the other pages
                // use 4 dp.
                getSupportActionBar().setElevation(0.0F);
                if (Build.VERSION.SDK_INT >= 28) {
                    elevationHelper.setElevation(0.0F);
                }
            }

        } else if (cls == ContactsFragment.class) {
            setTitle(R.string.Contacts);
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_contacts_tab, menu);

            boolean canMention = SessionManager.getInstance().getBinderStore().getCurrentGroup().isUserCreationDisabled();
            boolean isInternal = !canMention && MyProfileInteractorImpl.getInstance().getSettings().canInviteInternalUsers() && TextUtils.isEmpty(SessionManager.getInstance().getBinderStore().getCurrentGroup().getExternalId());
            boolean isExternal = !canMention && SessionManager.getInstance().getSessionCallback().isClientInviteEnabled() && !SsoHelper.hasLocalSsoLogin() && groupSettings.isTrialActive();
            // Tint the menu icon with the branding color
            Drawable drawablePlus = menu.findItem(R.id.menu_contacts_plus).getIcon();
            drawablePlus.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColorFilter());
            // Contacts offers only the two invite paths; showAddMenu is called with fromTimeline
            // false there, which makes its paid-member path false.
            menu.findItem(R.id.menu_contacts_plus).setVisible(isInternal || isExternal);
            // add contact search in context
            setupContactsSearch(menu);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(elevation);
                if (Build.VERSION.SDK_INT >= 28) {
                    elevationHelper.setElevation(elevation);
                }
            }

        } else if (cls == CalendarMeetListFragment.class) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_calendar_tab, menu);

            // Tint the menu icon with the branding color
            Drawable drawablePlus = menu.findItem(R.id.menu_calendar_plus).getIcon();
            drawablePlus.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColorFilter());

            // Visible when either permission is set, matching the rules showMeetMenu uses to add
            // items.
            menu.findItem(R.id.menu_calendar_plus).setVisible(groupSettings.canExport() || groupSettings.canReadAll());

            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(elevation);
                if (Build.VERSION.SDK_INT >= 28) {
                    elevationHelper.setElevation(elevation);
                }
            }

        } else if (cls == ProfileFragment.class) {
            super.setTitle(R.string.Account);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(elevation);
                if (Build.VERSION.SDK_INT >= 28) {
                    elevationHelper.setElevation(elevation);
                }

            }
            // Returning false hides the options menu on the account page.
            return false;
        }

        return true;
    }

    /**
     * Mirrors onCreate: without removing the listeners, groupSettings would keep calling into this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(hideWindowReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(invitationCountReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteSuccessReceiver);
        // for upgrade feature
        UpgradeDialogHelper.getInstance().unregisterUpdateCheck();
        groupSettings.removeSessionListener(groupListener);
        groupSettings.removeProfileListener(groupSettingListener);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, in fireResumeListener and
        // groupSettingListener, see the newest launch extras.
        super.setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The plus items look up their own toolbar view to anchor popup menus; ids not matched
        // here fall through to the superclass.
        if (id == R.id.menu_timeline_search) {
            new OpenGlobalSearch(null).execute(this);
        } else if (id == R.id.menu_timeline_plus) {
            View view = findViewById(R.id.menu_timeline_plus);
            showAddMenu(view, true);
        } else if (id == R.id.menu_contacts_plus) {
            View view = findViewById(R.id.menu_contacts_plus);
            showAddMenu(view, false);
        } else if (id == R.id.menu_calendar_plus) {
            View view = findViewById(R.id.menu_calendar_plus);
            // A host-registered chat creator takes over the calendar plus button and consumes the
            // event; the meet popup is used only when none is registered.
            ClientDelegate.ChatUserCallback action = ((MEPClientDelegate) MEPClient.getClientDelegate()).getChatCreator();
            if (action != null) {
                Log.i(TAG, "onOptionsItemSelected: click call button");
                action.onChatUser(null, null);
                return true;
            } else {
                showMeetMenu(view);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; fireResumeListener decides whether the meet-link listener is
        // notified.
        fireResumeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void startCall(boolean isVideoCall) {
        // The call screen takes the title and invitees and starts the call with the caller's
        // video choice.
        Bundle args = new Bundle();
        // The call screen reads this flag to choose between a voice call (false) and a video call
        // (true).
        args.putBoolean("arg_video_enabled", isVideoCall);
        ViewUtils.startStackActivity(this, NavigationHelper.getActivityClass(8), CallNowFragment.class.getName(), args, false);
    }

    /**
     * Builds the meet popup from permissions: id 1 voice call and id 2 video call need canExport,
     * video also needs isCompanyAdmin, and id 0 schedule needs canReadAll. All use order 0, so
     * they appear in the order added.
     */
    private void showMeetMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setGravity(Gravity.END);
        Menu menu = popup.getMenu();
        if (groupSettings.canExport()) {
            menu.add(1, 1, 0, R.string.Voice_Meet);
            if (groupSettings.isCompanyAdmin()) {
                menu.add(1, 2, 0, R.string.Video_Meet);
            }
        }
        if (groupSettings.canReadAll()) {
            menu.add(1, 0, 0, R.string.schedule_meet);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    startCall(false);
                } else if (item.getItemId() == 2) {
                    startCall(true);
                } else if (item.getItemId() == 0) {
                    showScheduleMeet();
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Create an intent to launch the MainActivity.
     *
     * @return intent
     */
    public static Intent createIntent(Context context) {
        // Delegates with an empty extras bundle.
        return createIntent(context, new Bundle());
    }

    public static Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK; activity
        // contexts launch into their own task without it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(extras);

        return intent;
    }

    public static Intent createIntent(Context context, String element) {
        Bundle extras = new Bundle();
        // A null or empty element adds nothing, giving the same intent as the no-argument
        // overload.
        if (!TextUtils.isEmpty(element)) {
            extras.putString("from_tag", element);
        }
        return createIntent(context, extras);
    }

    /**
     * Chooses between a direct action and a popup. When exactly one of internal, external or
     * paid-member is true, that action runs at once; otherwise the dropdown is shown with only the
     * enabled items left. For example, from contacts with internal true and external false,
     * paid-member is false and the internal invite opens directly.
     */
    private void showAddMenu(View v, final boolean fromTimeline) {
        boolean canMention = SessionManager.getInstance().getBinderStore().getCurrentGroup().isUserCreationDisabled();
        final boolean isInternal = !canMention && MyProfileInteractorImpl.getInstance().getSettings().canInviteInternalUsers() && TextUtils.isEmpty(SessionManager.getInstance().getBinderStore().getCurrentGroup().getExternalId());
        final boolean isExternal = !SessionManager.getInstance().getBinderStore().getCurrentGroup().isUserCreationDisabled() && SessionManager.getInstance().getSessionCallback().isClientInviteEnabled() && !SsoHelper.hasLocalSsoLogin() && groupSettings.isTrialActive();
        // The new-conversation path counts only from the timeline tab.
        final boolean isPaidMember = groupSettings.isTrialActive() && fromTimeline;
        if (isInternal && !isExternal && !isPaidMember) {
            performInviteInternal(fromTimeline);
        } else if (isExternal && !isInternal && !isPaidMember) {
            performInviteClient(fromTimeline);
        } else if (isPaidMember && !isExternal && !isInternal) {
            performCreateChat();
        } else {
            PopupMenu popup = new PopupMenu(this, v);
            popup.setGravity(Gravity.END);
            // The dropdown is inflated in full and disabled entries are removed, so each remaining
            // item is one the flags allowed.
            popup.inflate(R.menu.menu_timeline_dropdown);
            Menu menu = popup.getMenu();
            if (!isInternal) {
                menu.removeItem(R.id.menu_invite_internal);
            } else {
                menu.findItem(R.id.menu_invite_internal).setTitle(R.string.Menu_Invite_Internal_User);
            }
            if (!isExternal) {
                menu.removeItem(R.id.menu_invite_client);
            } else {
                menu.findItem(R.id.menu_invite_client).setTitle(R.string.Menu_Invite_Client);
            }

            if (!isPaidMember) {
                menu.removeItem(R.id.menu_new_conversation);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_invite_client) {
                        performInviteClient(fromTimeline);
                    } else if (item.getItemId() == R.id.menu_invite_internal) {
                        performInviteInternal(fromTimeline);
                    } else if (item.getItemId() == R.id.menu_new_conversation) {
                        performCreateChat();
                    }
                    return true;
                }
            });
            popup.show();
        }

    }

    private void openInboxFragment() {
        // Opens the inbox screen with no arguments, tagged with the fragment's simple class name.
        ViewUtils.startStackActivityWithTag(this, NavigationHelper.getActivityClass(8),
                InboxEntryFragment.class.getName(), null, InboxEntryFragment.class.getSimpleName());
    }

    /**
     * White is used while the contacts search is expanded and the branding color otherwise.
     */
    private void updateToolbarBackground(boolean isWhite) {
        if (isWhite) {
            toolbar.setBackgroundColor(0xffffffff);
        } else {
            toolbar.setBackgroundColor(BrandingManager.getInstance().getNewBrandingColor());
        }
    }

    private void performCreateChat() {
        // Let the host app handle new chats if it registered a listener
        ActionListener<Void> newChatButtonListener = ((MEPClientDelegate) MEPClient.getClientDelegate()).getNewChatButtonListener();
        if (newChatButtonListener != null) {
            Log.i(TAG, "performCreateChat: callback to 3rd party");
            newChatButtonListener.onAction(toolbar, null);
            return;
        }
        Log.d(TAG, "performCreateChat: ");
        Intent intent = new Intent(this, CreateChatActivity.class);
        startActivity(intent);
    }

    private void performInviteInternal(boolean fromTimeline) {
        Log.d(TAG, "performInviteInternal: ");
        // Without invite links the internal invitation form opens; with them, the invite-link
        // screen opens with the internal flag set.
        boolean isUserTypeInviteAllowed = SessionManager.getInstance().getBinderStore().getCurrentGroup().isInviteLinkEnabled();
        if (!isUserTypeInviteAllowed) {
            startActivity(SendInvitationActivity.createInternalUserIntent(this));
        } else {
            Bundle args = new Bundle();
            args.putBoolean("arg_invite_client_from_timeline", fromTimeline);
            args.putBoolean("arg_invite_is_internal", true);
            ViewUtils.startStackActivityWithTag(this, NavigationHelper.getActivityClass(8),
                    InviteLinkFragment.class.getName(), args, InviteLinkFragment.class.getSimpleName());
        }

    }

    private void performInviteClient(boolean fromTimeline) {
        Log.d(TAG, "performInviteClient: ");
        // Either the client link flag or the general link flag enables the invite-link screen;
        // otherwise the invitation form opens in its timeline or contacts variant according to
        // fromTimeline.
        boolean isUserTypeInviteAllowed = SessionManager.getInstance().getBinderStore().getCurrentGroup().isClientInviteLinkEnabled() || SessionManager.getInstance().getBinderStore().getCurrentGroup().isInviteLinkEnabled();
        if (!isUserTypeInviteAllowed) {
            if (fromTimeline) {
                startActivity(SendInvitationActivity.createClientFromTimelineIntent(this));
            } else {
                startActivity(SendInvitationActivity.createClientIntent(this));
            }
        } else {
            Bundle args = new Bundle();
            args.putBoolean("arg_invite_client_from_timeline", fromTimeline);
            ViewUtils.startStackActivityWithTag(this, NavigationHelper.getActivityClass(8),
                    InviteLinkFragment.class.getName(), args, InviteLinkFragment.class.getSimpleName());
        }

    }

    private boolean isLiteMode(Intent intent) {
        // A null intent or a missing extra counts as not lite.
        return intent != null && intent.getBooleanExtra("lite", false);
    }

    private void fireResumeListener(Context context) {
        // Skips the listener while a meet link is being processed or when the current intent is
        // not a splash intent; otherwise the delegate's meet-link listener is notified with this
        // activity.
        if (MeetLinkHandler.getInstance().isProcessing() || !MiscUtils.isSplashIntent(getIntent()))
            return;
        EventListener<Context> listener = ((MEPClientDelegate) MEPClient.getClientDelegate()).getMeetLinkDetectedListener();
        if (listener != null) {
            listener.onEvent(this);
        }
    }

    /**
     * Wires the contacts search item: icon tint, query forwarding to ContactsFragment, and toolbar
     * and menu changes on expand and collapse.
     */
    private void setupContactsSearch(final Menu menu) {
        MenuItem contactsItem = menu.findItem(R.id.menu_contacts_search);
        Drawable contactsSearchDrawable = contactsItem.getIcon();
        contactsSearchDrawable.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColorFilter());

        SearchView searchView = (SearchView) contactsItem.getActionView();
        // Removes the background of the appcompat search plate view when it is present.
        View v = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (v != null) {
            v.setBackground(null);
        }

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                updateToolbarBackground(false);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submits are consumed with no action, because filtering already happens on each
                // text change below.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke is forwarded to the contacts fragment if it exists, including an
                // empty query when the text is cleared.
                Fragment fragment = pagerAdapter.findFragment(ContactsFragment.class);
                if (fragment != null && fragment instanceof ContactsFragment) {
                    ((ContactsFragment) fragment).onSearchKeywordChanged(query);
                }
                return true;
            }
        });

        contactsItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                // While expanded the toolbar turns white and both contacts items are hidden;
                // returning true lets the expansion proceed.
                updateToolbarBackground(true);
                //hide the menu item if it is expanded
                menu.findItem(R.id.menu_contacts_plus).setVisible(false);
                menu.findItem(R.id.menu_contacts_search).setVisible(false);
                if (pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.findFragment(ContactsFragment.class);
                    if (fragment != null && fragment instanceof ContactsFragment) {
                        ((ContactsFragment) fragment).showSearch(true);
                    }
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
                updateToolbarBackground(false);
                // Rebuilding the menu restores the plus and search items hidden on expand, with
                // their permission rules.
                invalidateOptionsMenu();
                if (pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.findFragment(ContactsFragment.class);
                    if (fragment != null && fragment instanceof ContactsFragment) {
                        ((ContactsFragment) fragment).showSearch(false);
                    }
                }
                return true;
            }
        });

    }

    /**
     * Session callback assigned in onCreate; the receivers and menu builders read its trial,
     * premium and permission flags.
     */
    private AccountFeatures groupSettings;
    /**
     * Last premium flag seen, compared in groupSettingListener to detect a change.
     */
    private boolean meetingEnabled = false;
    /**
     * Session changes only rebuild the options menu.
     */
    private final AccountFeatures.ChangeListener groupListener = new AccountFeatures.ChangeListener() {

        @Override
        public void onChanged() {
            invalidateOptionsMenu();
        }
    };

    /**
     * On profile changes, notifies the simple listener, refreshes app settings and rebuilds the
     * tabs only if the premium flag changed. For example false to true rebuilds the tab set,
     * reloads the adapter and reruns initTabs, which refetches the badges and selects the first
     * tab.
     */
    private final AccountFeatures.ChangeListener groupSettingListener = new AccountFeatures.ChangeListener() {
        @Override
        public void onChanged() {
            MEPClientInternal.SimpleListener clientListener = MEPClientInternal.getSimpleListener();
            if (clientListener != null) {
                clientListener.onTriggered();
            }

            AppConfig.refreshSettings();

            boolean isMeetingEnable = groupSettings.isPremium();
            Log.i(TAG, "mGroupSettingListener: onUpdated isMeetingEnable = " + isMeetingEnable
                    + " - mIsMeetingEnable = " + meetingEnabled);
            // When the flag is unchanged the tabs are left alone, so other profile updates don't
            // reset the current page.
            if (isMeetingEnable != meetingEnabled) {
                Log.i(TAG, "initTabs");
                meetingEnabled = isMeetingEnable;
                boolean isLiteMode = isLiteMode(MainActivity.this.getIntent());
                pagerAdapter.getTabPageProvider().buildTabs(isLiteMode);
                pagerAdapter.notifyDataSetChanged();
                initTabs();
            }
        }
    };
}
