package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.meet.edit.MeetParticipantsFragment;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarMeetListFragmentTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void theStartButtonOfAMeetsDetailsStartsItAndOpensTheMeet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        MXStackActivity details = openDetails();
        Tap.tap(details.findViewById(R.id.btn_action_2));
        assertTrue(details.isFinishing());
        // the details hand the meet back to the calendar, which starts it
        shadowOf(home).receiveResult(detailsRequest.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        TestSession.settle(4);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("START_MEET"));
        assertEquals(LiveMeetActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in, holds my meet M1 (board B1, "Budget review") for tomorrow and opens the home screen's Meetings tab. */
    static RecyclerView openMeetingsTab() throws Exception {
        return openMeetingsTab(false);
    }

    /** As openMeetingsTab; a started M1 is Hal's, on now (meet 123456789), for me to join. */
    static RecyclerView openMeetingsTab(boolean started) throws Exception {
        MainActivity home = TestSession.startHome();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "user_id", me);
        long tomorrow = System.currentTimeMillis() + 86400000L;
        ShadowMxBinderSdkCoreWrapper.putList(me, "meets", new JSONArray().put(new JSONObject().put("id", "M1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "is_meet", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "is_owner", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "board_id", "B1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "inner_board_id", "B1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "scheduled_start_time", tomorrow);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "scheduled_end_time", tomorrow + 3600000L);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "meet_topic", "Budget review");
        ShadowMxBinderSdkCoreWrapper.putList("B1", "users", new JSONArray().put(new JSONObject().put("id", "BM1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "BM1", "user_id", me);
        if (started) {
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "is_owner", false);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "is_meet_started", true);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "M1", "meet_session_key", "123456789");
        }
        TabLayout tabs = (TabLayout) home.findViewById(R.id.bottom_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Meetings".contentEquals(tabs.getTabAt(i).getContentDescription())) {
                Tap.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(i));
            }
        }
        TestSession.settle(4);
        // the pager's slide to the tab ends as the screen draws its next frame
        home.getWindow().getDecorView().draw(new android.graphics.Canvas());
        RecyclerView meets = (RecyclerView) TestSession.find(home, CalendarMeetListFragment.class).getView().findViewById(R.id.list_meet);
        Tap.assertShows(meets);
        return meets;
    }

    /** The home screen openDetails tapped the meet in, and the details it asked for. */
    private static Activity home;
    private static ShadowActivity.IntentForResult detailsRequest;

    /** Taps the meet in the Meetings tab: its details. */
    static MXStackActivity openDetails() throws Exception {
        RecyclerView meets = openMeetingsTab();
        home = (Activity) meets.getContext();
        Tap.tap(meets.getChildAt(1));
        detailsRequest = shadowOf(home).getNextStartedActivityForResult();
        MXStackActivity details = Robolectric.buildActivity(MXStackActivity.class, detailsRequest.intent).setup().get();
        TestSession.settle(2);
        assertEquals("Budget review", ((TextView) details.findViewById(R.id.tv_meet_title)).getText().toString());
        return details;
    }

    /** Taps the meet in the Meetings tab, sees its details and taps Edit: the meet's editor. */
    static MXStackActivity openEditor() throws Exception {
        MXStackActivity details = openDetails();
        Tap.tap(details.findViewById(R.id.btn_action_1));
        MXStackActivity editor = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        TestSession.settle(2);
        return editor;
    }

    @Test
    public void aMeetTappedInTheCalendarOpensItsDetailsAndItsEditorSavesTheNewTopic() throws Exception {
        MXStackActivity editor = openEditor();
        EditText title = (EditText) editor.findViewById(R.id.et_meet_title);
        assertEquals("Budget review", title.getText().toString());
        title.setText("Budget review 2");
        Tap.tap(editor.findViewById(R.id.btn_right_text));
        TestSession.settle(2);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("{\"type\":\"UPDATE_MEET\"") && sent.contains("\"topic\":\"Budget review 2\""));
    }

    @Test
    public void deletingTheMeetInItsEditorRemovesItFromMyMeets() throws Exception {
        MXStackActivity editor = openEditor();
        Tap.tap(editor.findViewById(R.id.tv_delete));
        TestSession.settle(1);
        Tap.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSession.settle(2);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("{\"type\":\"DELETE_USERBOARD\"") && sent.contains("\"userboard_id\":\"M1\""));
        assertFalse(sent, sent.contains("ACCEPT_BOARD"));
    }

    @Test
    public void theMeetsParticipantsAreEachListedOnce() throws Exception {
        MXStackActivity details = openDetails();
        Tap.tap(details.findViewById(R.id.layout_item_flow_participants));
        TestSession.settle(2);
        MeetParticipantsFragment participants = TestSession.find(details, MeetParticipantsFragment.class);
        ViewGroup members = (ViewGroup) participants.getView().findViewById(R.id.layout_members);
        assertEquals(1, members.getChildCount());
    }

    /** Hal's started meet, which holds me (R1) in its waiting room: Join in the Meetings tab opens the room. */
    private static MXStackActivity waitInHalsMeet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        RecyclerView meets = openMeetingsTab(true);
        // Hal's meet holds me (R1) in its waiting room
        String board = "MB123456789";
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "M1", "board_id", board);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "owner", "H1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "H1", "first_name", "Hal");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "", "myself_roster", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "R1", "id", "R1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "R1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "R1", "waiting_room_status", 10);
        ShadowMxBinderSdkCoreWrapper.putList(board, "waiting_users", new JSONArray()
                .put(new JSONObject().put("id", "R1").put("operation", "ADD")));

        Activity home = (Activity) meets.getContext();
        Tap.tap(meets.getChildAt(1).findViewById(R.id.btn_action));
        TestSession.settle(4);
        MXStackActivity room = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestSession.settle(1);
        assertEquals(View.VISIBLE, room.findViewById(R.id.waiting_layout).getVisibility());
        assertFalse(LiveMeetManager.isMeetActive());
        return room;
    }

    @Test
    public void joiningAMeetWithAWaitingRoomWaitsThereUntilTheHostLetsMeIn() throws Exception {
        MXStackActivity room = waitInHalsMeet();
        hostLetsMeIn(room);
    }

    @Test
    public void anotherGuestLeavingTheWaitingRoomStillLetsMeInWhenTheHostDoes() throws Exception {
        MXStackActivity room = waitInHalsMeet();

        // Ivy knocks too, then goes from the waiting room
        SdkPush.push("RETRIEVE_LIST", "waiting_users", new JSONObject().put("waiting_users",
                new JSONArray().put(new JSONObject().put("id", "R9").put("operation", "ADD"))));
        TestSession.settle(1);
        SdkPush.push("RETRIEVE_LIST", "waiting_users", new JSONObject().put("waiting_users",
                new JSONArray().put(new JSONObject().put("id", "R9").put("operation", "DELETE"))));
        TestSession.settle(1);

        hostLetsMeIn(room);
    }

    /** Hal lets me in: I join the meet, and it opens. */
    private static void hostLetsMeIn(MXStackActivity room) throws Exception {
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ShadowMxBinderSdkCoreWrapper.putProperty("MB123456789", "R1", "waiting_room_status", 20);
        SdkPush.push("RETRIEVE_LIST", "waiting_users", new JSONObject().put("waiting_users",
                new JSONArray().put(new JSONObject().put("id", "R1").put("operation", "UPDATE"))));
        TestSession.settle(4);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().subList(before, ShadowMxBinderSdkCoreWrapper.getRequests().size()).toString();
        assertTrue(sent, sent.contains("{\"type\":\"JOIN_MEET\""));
        assertTrue(LiveMeetManager.isMeetActive());
        assertTrue(room.isFinishing());
    }

    @Test
    public void noAnswerInTenMinutesLeavesTheRoomAndShowsTheHostUnavailable() throws Exception {
        MXStackActivity room = waitInHalsMeet();

        MeetTestSupport.idle(10 * 60 * 1000);
        assertEquals(room.getString(R.string.host_not_available, "Hal"),
                ((TextView) room.findViewById(R.id.tx_wait)).getText().toString());
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("DELETE_WAITING_USER") && sent.contains("R1"));
        assertFalse(room.isFinishing());
    }
}
