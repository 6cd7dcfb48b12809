/*
 * Builds a map from tab position to fragment class and answers the landing screen's questions for
 * each position from it: class, title, icon, tab count and fragment instance. buildTabs must run
 * first; until then the map is empty, getCount returns 0 and lookups give null, "" or 0. Lite mode
 * yields only the conversations tab. Otherwise contacts appears only for internal users, meetings
 * depends on the session callback, and settings always comes last. The lite flag is also kept and
 * passed into the timeline fragment's arguments.
 */
package com.belrazo.mepsdk.internal.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarMeetListFragment;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.profile.ProfileFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;

public class TabPageProvider {
    private boolean liteMode;
    /**
     * Keys are contiguous positions starting at 0, so size() is the tab count; the capacity of 4
     * matches the most tabs buildTabs can add.
     */
    private SparseArray<Class<? extends Fragment>> tabClasses = new SparseArray(4);

    public void buildTabs(boolean isLite) {
        this.liteMode = isLite;
        // Without the clear, rebuilding from full to lite would leave keys 1 to 3 from the
        // previous build and getCount would still report 4.
        this.tabClasses.clear();
        this.tabClasses.put(0, TimelineFragment.class);
        if (!isLite) {
            int i;
            // The calendar tab is shown unless a session callback turns it off
            boolean showCalendar = true;
            User2 user2 = MyProfileInteractorImpl.getInstance().getSettings();
            // i tracks the next free position. An internal user with calendar on gets timeline 0,
            // contacts 1, calendar 2, profile 3; a non-internal user with calendar off gets
            // timeline 0, profile 1.
            if (user2 == null || !user2.isInternal()) {
                i = 1;
            } else {
                i = 2;
                this.tabClasses.put(1, ContactsFragment.class);
            }
            if (SessionManager.getInstance().getSessionCallback() != null) {
                showCalendar = SessionManager.getInstance().getSessionCallback().isCalendarTabEnabled();
            }
            if (showCalendar) {
                this.tabClasses.put(i, CalendarMeetListFragment.class);
                i++;
            }
            this.tabClasses.put(i, ProfileFragment.class);
        }
    }

    public Class<? extends Fragment> getTabClass(int index) {
        // Returns null for any position buildTabs did not fill.
        return (Class) this.tabClasses.get(index);
    }

    public int getTabLayout(int index) {
        // Every tab uses the same layout; the index is ignored.
        return R.layout.wl_tab_custom;
    }

    /**
     * Returns fixed English names, unlike getTabTitle, which returns localized strings and titles
     * the profile tab from the Account string rather than Settings.
     */
    public String getTabName(int index) {
        Class subClz = (Class) this.tabClasses.get(index);
        if (subClz == TimelineFragment.class) {
            return "Conversations";
        }
        if (subClz == ContactsFragment.class) {
            return "Contacts";
        }
        if (subClz == CalendarMeetListFragment.class) {
            return "Meetings";
        }
        if (subClz == ProfileFragment.class) {
            return "Settings";
        }
        return "";
    }

    public Fragment createFragment(int index) {
        Class<? extends Fragment> tabClz = (Class) this.tabClasses.get(index);
        // Covers out-of-range positions and calls made before buildTabs.
        if (tabClz == null) {
            return null;
        }
        Bundle args = null;
        // Only the timeline fragment gets arguments; every other tab is instantiated with a null
        // bundle.
        if (tabClz == TimelineFragment.class) {
            args = new Bundle();
            args.putBoolean("is_lite", this.liteMode);
        }
        return Fragment.instantiate(BinderSdkController.getAppContext(), tabClz.getName(), args);
    }

    public int getTabIcon(int position) {
        Class subClz = (Class) this.tabClasses.get(position);
        if (subClz == TimelineFragment.class) {
            return R.drawable.wl_tab_timeline;
        }
        if (subClz == ContactsFragment.class) {
            return R.drawable.wl_tab_contacts;
        }
        if (subClz == CalendarMeetListFragment.class) {
            return R.drawable.wl_tab_calendar;
        }
        if (subClz == ProfileFragment.class) {
            return R.drawable.wl_tab_host;
        }
        // 0 signals no icon for a position that has no class.
        return 0;
    }

    public void onFragmentVisible(Fragment fragment) {
    }

    public int getCount() {
        return this.tabClasses.size();
    }

    public CharSequence getTabTitle(int position) {
        Class subClz = (Class) this.tabClasses.get(position);
        if (subClz == TimelineFragment.class) {
            return BinderSdkController.getLocalizedString(R.string.Conversations);
        }
        if (subClz == ContactsFragment.class) {
            return BinderSdkController.getLocalizedString(R.string.Contacts);
        }
        if (subClz == CalendarMeetListFragment.class) {
            return BinderSdkController.getLocalizedString(R.string.Meetings);
        }
        if (subClz == ProfileFragment.class) {
            return BinderSdkController.getLocalizedString(R.string.Account);
        }
        return "";
    }
}
