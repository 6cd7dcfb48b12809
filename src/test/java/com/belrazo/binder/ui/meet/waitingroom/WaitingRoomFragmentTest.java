package com.belrazo.binder.ui.meet.waitingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guest joins a host's personal room through its waiting room. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomFragmentTest {

    @After
    public void tearDown() {
        WaitingRoomMinimizer.getInstance().cancelTimeout();
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    /** Opens the waiting room the way its minimized bubble reopens it. */
    private static MXStackActivity openWaitingRoom(Bundle args) throws Exception {
        ToastUtil.startStackActivityWithFragment(RuntimeEnvironment.getApplication(),
                NavigationHelper.getActivityClass(8), WaitingRoomFragment.class.getName(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        MeetTestSupport.idle(500);
        return activity;
    }

    /** Hal's room RB1, in which I (W1) wait; opened in its waiting state. */
    private static MXStackActivity waitInHalsRoom() throws Exception {
        MeetTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty("RB1", "", "owner", "H1");
        ShadowMxBinderSdkCoreWrapper.putProperty("RB1", "H1", "first_name", "Hal");
        ShadowMxBinderSdkCoreWrapper.putList("RB1", "waiting_users", new JSONArray().put(new JSONObject().put("id", "W1").put("operation", "ADD")));
        ShadowMxBinderSdkCoreWrapper.putProperty("RB1", "W1", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("RB1", "W1", "waiting_room_status", 10);
        Binder2 room = new Binder2();
        room.setObjectId("RB1");
        TaskVO vo = new TaskVO();
        vo.setBinder(room);
        Bundle args = new Bundle();
        args.putString("sessioncode", "300000000");
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        MXStackActivity activity = openWaitingRoom(args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waiting_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anonymous_join_layout).getVisibility());
        assertEquals(String.format(BinderSdkController.getLocalizedString(R.string.x_has_been_notified), "Hal"),
                ((TextView) activity.findViewById(R.id.tx_join_status)).getText().toString());
        return activity;
    }

    @Test
    public void aGuestNamesHimselfBeforeAskingToJoin() throws Exception {
        MeetTestSupport.signIn();
        Bundle args = new Bundle();
        args.putString("sessioncode", "300000000");
        args.putString("topic", "Hal's room");
        MXStackActivity room = openWaitingRoom(args);

        assertEquals(View.VISIBLE, room.findViewById(R.id.anonymous_join_layout).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.waiting_layout).getVisibility());
        assertEquals("Hal's room", ((TextView) room.findViewById(R.id.waiting_room_title)).getText().toString());
        View enter = room.findViewById(R.id.btn_enter);
        EditText name = (EditText) room.findViewById(R.id.et_name);
        name.setText("  ");
        assertFalse(enter.isEnabled());
        name.setText("Gina");
        assertTrue(enter.isEnabled());
        Tap.tap(enter);
        MeetTestSupport.idle(500);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("CHECK_PERSONAL_ROOM") && sent.contains("300000000"));
    }

    @Test
    public void noAnswerInTenMinutesLeavesTheRoomAndShowsTheHostUnavailable() throws Exception {
        MXStackActivity room = waitInHalsRoom();

        MeetTestSupport.idle(10 * 60 * 1000);
        assertEquals(String.format(BinderSdkController.getLocalizedString(R.string.host_not_available), "Hal"),
                ((TextView) room.findViewById(R.id.tx_wait)).getText().toString());
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("DELETE_WAITING_USER") && sent.contains("W1"));
        assertFalse(room.isFinishing());
    }
}
