package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.profile.ProfileFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.testing.Tap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.core.SessionManager;

import org.json.JSONObject;

import java.time.Duration;

/** Signs the program in through its own client API, and out again, for the tests of this part. */
public final class TestSession {
    private TestSession() {
    }

    public static void signIn() throws InterruptedException {
        ShadowMxBinderSdkCoreWrapper.reset();
        MEPClient.linkWithAccessToken("token-1", null);
        for (int i = 0; i < 80 && !MEPClient.isLinked(); i++) {
            settle(1);
        }
    }

    /** Signs in as a member of org G1 whose group has the given capabilities, once the app has loaded the group. */
    public static String signInToOrg(JSONObject groupCaps) throws Exception {
        // named after its capabilities, to tell it from a group an earlier test left loaded
        String name = "Org " + groupCaps;
        StandInServer.setGroup(new JSONObject().put("id", "G1").put("name", name).put("group_caps", groupCaps));
        signIn();
        for (int i = 0; i < 40 && !name.equals(SessionManager.getInstance().getBinderStore().getCurrentGroup().getName()); i++) {
            settle(1);
        }
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        return me;
    }

    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Starts an activity that brings its own Toolbar. */
    public static <T extends Activity> T start(ActivityController<T> controller) {
        return controller.setup().get();
    }

    /** Signs in and opens the home screen the way showMEPWindow does. */
    public static MainActivity startHome() throws InterruptedException {
        signIn();
        MainActivity home = start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        settle(2);
        return home;
    }

    /** Opens the program's window as showMEPWindow does (in an org with service requests, the dashboard): the activity it starts. */
    public static Activity showMEPWindow() throws Exception {
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity window = start(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
        settle(2);
        return window;
    }

    /** Opens the home screen and, on its timeline's first chat, the long-press menu's Settings: that chat's settings screen. */
    public static OpenChatSetting.ChatSettingActivity openChatSettings() throws InterruptedException {
        OpenChatSetting.ChatSettingActivity settings = start(Robolectric.buildActivity(
                OpenChatSetting.ChatSettingActivity.class, tapTimelineMenuItem(R.string.Settings)));
        settle(2);
        return settings;
    }

    /** Opens the home screen and, on its timeline's first chat, the long-press menu's item of this word: the intent it starts. */
    public static Intent tapTimelineMenuItem(int word) throws InterruptedException {
        MainActivity home = start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        settle(2);
        RecyclerView list = find(home, TimelineFragment.class).getView().findViewById(R.id.timeline_binder_list);
        Tap.assertShows(list.getChildAt(0));
        list.getChildAt(0).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (home.getString(word).equals(String.valueOf(items.getItemAtPosition(i)))) {
                FilesTestSupport.tapItem(items, i);
            }
        }
        settle(1);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the home's last tab, Settings, as the user does, and returns its profile screen. */
    public static View openSettingsTab(MainActivity home) throws InterruptedException {
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        Tap.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs.getTabCount() - 1));
        settle(3);
        // the pager's slide to the tab ends as the screen draws its next frame
        home.getWindow().getDecorView().draw(new Canvas());
        return find(home, ProfileFragment.class).getView();
    }

    /** Opens the home's Contacts tab, as the user does, and taps its first contact's row, of that name: the profile it opens. */
    public static ProfileDetailsActivity openContact(MainActivity home, String name) throws InterruptedException {
        settle(2);
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        Tap.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        settle(3);
        // the pager's slide to the tab ends as the screen draws its next frame
        home.getWindow().getDecorView().draw(new Canvas());
        RecyclerView list = home.findViewById(R.id.contact_recycleview);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(row.findViewById(R.id.rootview));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileDetailsActivity.class.getName(), next.getComponent().getClassName());
        ProfileDetailsActivity profile = start(Robolectric.buildActivity(ProfileDetailsActivity.class, next));
        settle(2);
        return profile;
    }

    /** The first fragment of the given class that the activity holds, or null. */
    public static <F extends Fragment> F find(FragmentActivity activity, Class<F> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    public static void signOut() {
        MEPClient.localUnlink(null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.reset();
    }
}
