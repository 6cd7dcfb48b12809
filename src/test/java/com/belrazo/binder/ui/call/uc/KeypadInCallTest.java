package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.shadows.ShadowAudioControllerImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;


/** An accepted phone call's screen has a keypad whose keys go to the call as tones. */
@RunWith(RobolectricTestRunner.class)
public class KeypadInCallTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        CallManager.getInstance().setCallSession(null);
        // the SDK drops the accepted call's session with its call listener, so the next call may start
        ChatClientImpl.getInstance().setCallEventListener(null);
    }

    private static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void keysTypedOnTheAcceptedCallsKeypadAreSentAsTones() throws Exception {
        MeetTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Bob calls me: the server adds the call to my call logs
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "status", 110);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "call_id", "C1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "peer_first_name", "Bob");
        // the call's meet (its user board holds the meet's board) carries the call tag
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB100000000", "inner_board_id", MeetTestSupport.MEET_BOARD);
        ShadowMxBinderSdkCoreWrapper.putList(MeetTestSupport.MEET_BOARD, "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, "T1", "key", "API_MXCallFlag");
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, "", "is_myself", true);
        SdkPush.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "C1").put("operation", "ADD"))));
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ring).setup().get();
        Tap.tap(incoming.findViewById(R.id.dialpad_floating_action_button2));
        MeetTestSupport.idle(1500);

        Intent next = shadowOf(incoming).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        LiveMeetActivity call = Robolectric.buildActivity(LiveMeetActivity.class, next).setup().get();
        MeetTestSupport.idle(500);
        View keypad = call.findViewById(R.id.meet_keypad);
        assertEquals(View.VISIBLE, keypad.getVisibility());

        tap(keypad.findViewById(R.id.five));
        tap(keypad.findViewById(R.id.pound));
        assertEquals("5#", ((android.widget.EditText) keypad.findViewById(R.id.digits)).getText().toString());
        // the call's audio controller, the one live instance
        ShadowAudioControllerImpl audio = Shadow.extract(com.belrazo.audio.AudioController.getInstance(RuntimeEnvironment.getApplication(), null));
        assertEquals("[5, #]", audio.getSentDtmf().toString());
    }
}
