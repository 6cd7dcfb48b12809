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

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
