package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.belrazo.binder.ui.common.MXStackActivity;
import android.support.design.widget.TabLayout;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import android.view.MenuItem;
import android.widget.ListView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import org.robolectric.shadows.ShadowDialog;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CallNowFragment;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import java.time.Duration;

/** Signs in (through the program's client API) and out the way the program does, for the meet part's tests. */
public final class MeetTestSupport {

    private MeetTestSupport() {
    }

    public static void signIn() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        MEPClient.linkWithAccessToken("token-1", null);
        for (int i = 0; i < 200 && !(MEPClient.isLinked() && SdkHolder.getSdk().getConnectionState()
                == com.belrazo.isdk.BinderSdkApi.ConnectionState.CONNECTED); i++) {
            idle(250);
        }
        idle(250);
    }

    /** The controller of the meet screen startMeet opened last, to move it through its lifecycle. */
    public static ActivityController<LiveMeetActivity> meetScreen;

    /** The board of the first meet the core stand-in starts after a sign-in. */
    public static final String MEET_BOARD = "MB100000000";

    /**
     * Starts a meet through the calendar's meet-now screen and opens the live screen it starts.
     * The meet server's roster holds me (R1, host) and Bob (R2), both in the meet, and Cid (R3),
     * invited and not come; the meet lets the host remove participants.
     */
    public static LiveMeetActivity startMeet() throws Exception {
        signIn();
        return startMeetSignedIn();
    }

    /** As startMeet, once signed in. */
    public static LiveMeetActivity startMeetSignedIn() throws Exception {
        return startMeetSignedIn(1);
    }

    /** As startMeet, once signed in, from the plus's item menuItem (1 voice, 2 video meet). */
    public static LiveMeetActivity startMeetSignedIn(int menuItem) throws Exception {
        putRoster("R1", "Ann", true);
        putRoster("R2", "Bob", true);
        putRoster("R3", "Cid", false);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, "R3", "email", "cid@example.com");
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, "", "myself_roster", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, "R1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, "R1", "is_host", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, "", "is_remove_participant_enabled", true);
        ShadowMxBinderSdkCoreWrapper.putList(MEET_BOARD, "rosters", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("id", "R1").put("operation", "ADD"))
                .put(new org.json.JSONObject().put("id", "R2").put("operation", "ADD"))
                .put(new org.json.JSONObject().put("id", "R3").put("operation", "ADD")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        MXStackActivity host = openCallNow(menuItem);
        ((EditText) host.findViewById(R.id.et_meet_number)).setText("Standup");
        Tap.tap(host.findViewById(R.id.btn_right_text));
        idle(1000);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        meetScreen = Robolectric.buildActivity(LiveMeetActivity.class, next).setup();
        // the meet's rosters come on the core's thread
        for (int i = 0; i < 40 && (i < 4 || LiveMeetManager.getInstance().getMyRoster() == null); i++) {
            idle(250);
        }
        // and my VoIP joins on the audio's threads
        waitUntil(() -> LiveMeetManager.getInstance().isMyAudioOn());
        return meetScreen.get();
    }

    /** Back leaves the meet screen, the meet floats, and Bob of my org's directory is called from home: what starts. */
    public static Intent floatAndCallBob(LiveMeetActivity meet) throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        meet.onBackPressed();
        meetScreen.pause().stop().destroy();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new org.json.JSONArray().put(new org.json.JSONObject().put("id", "U2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Bob");
        MainActivity home = com.belrazo.mepsdk.TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        Tap.tap(com.belrazo.mepsdk.TestSession.openContact(home, "Bob").findViewById(R.id.profile_detail_misc_call));
        idle(500);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the home screen's Meetings tab, taps its plus and the menu item (1 voice, 2 video meet):
     * the call screen it opens.
     */
    public static MXStackActivity openCallNow(int menuItem) throws Exception {
        return openFromPlus(menuItem, CallNowFragment.class);
    }

    /** Opens the home screen's Meetings tab, taps its plus and the menu item (0 schedule): the screen it opens. */
    public static MXStackActivity openFromPlus(int menuItem, Class<? extends Fragment> screen) throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        idle(500);
        TabLayout tabs = (TabLayout) home.get().findViewById(R.id.bottom_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Meetings".contentEquals(tabs.getTabAt(i).getContentDescription())) {
                Tap.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(i));
            }
        }
        idle(500);
        // the pager's slide to the tab ends as the screen draws its next frame
        home.get().getWindow().getDecorView().draw(new android.graphics.Canvas());
        Tap.tap(home.get().findViewById(R.id.toolbar).findViewById(R.id.menu_calendar_plus));
        // the plus's popup lists the menu's items: tap the one asked for
        Tap.tapPopupItem(menuItem);
        idle(500);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getStringExtra("primary_fragment_clazz"));
        MXStackActivity host = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        idle(500);
        return host;
    }

    /** Taps my tile in the meet's participant grid and picks the action of that title from its menu. */
    public static void pickOnMyTile(LiveMeetActivity meet, int title) throws Exception {
        ParticipantListFragment grid = (ParticipantListFragment) ((MeetFragment) meet.getSupportFragmentManager()
                .findFragmentByTag(MeetFragment.class.getSimpleName())).getChildFragmentManager().findFragmentById(R.id.meet_control_container);
        GridView tiles = (GridView) grid.getView().findViewById(android.R.id.list);
        for (int i = 0; i < tiles.getCount(); i++) {
            if (((AudioComponentEntity) tiles.getItemAtPosition(i)).isMyself()) {
                FilesTestSupport.tapItem(tiles, i);
            }
        }
        MeetTestSupport.idle(200);
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int picked = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (meet.getString(title).contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                picked = i;
            }
        }
        assertTrue(meet.getString(title), picked >= 0);
        FilesTestSupport.tapItem(menu, picked);
        MeetTestSupport.idle(300);
    }

    /** Taps the meet screen's Share, then the share menu's item of that title. */
    public static void tapShare(LiveMeetActivity activity, String item) throws Exception {
        Tap.tap(activity.findViewById(R.id.meet_btn_share));
        idle(500);
        android.support.v4.app.DialogFragment menu = null;
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment shown : screen.getChildFragmentManager().getFragments()) {
                if (shown instanceof com.belrazo.binder.fileimport.FileImportFragment) {
                    menu = (android.support.v4.app.DialogFragment) shown;
                }
            }
        }
        android.support.v7.widget.RecyclerView items = (android.support.v7.widget.RecyclerView)
                menu.getView().findViewById(R.id.add_file_recyclerView);
        Tap.assertShows(items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (hasText(row, item)) {
                Tap.tap(row);
                idle(500);
                return;
            }
        }
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            seen.append(texts(items.getChildAt(i))).append("|");
        }
        throw new AssertionError("no share menu item " + item + " in " + seen);
    }

    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void putRoster(String rosterId, String name, boolean joined) {
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, rosterId, "id", rosterId);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, rosterId, "first_name", name);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, rosterId, "name", name);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, rosterId, "invite_response", joined ? 2 : 0);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, rosterId, "isonline", joined);
        ShadowMxBinderSdkCoreWrapper.putProperty(MEET_BOARD, rosterId, "is_in_voip_session", joined);
    }

    /**
     * Idles until the condition holds, for up to some fifteen seconds of real time: what comes on other threads (the
     * meet's core and audio, an image's load). The looper's clock moves on little, so that no timer of the meet runs out.
     */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        return condition.getAsBoolean();
    }

    public static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(50);
    }

    public static void signOut() {
        MEPClient.localUnlink(new ApiCallback<Void>() {
            public void onCompleted(Void result) { }
            public void onError(int errorCode, String errorMsg) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.reset();
    }
}
