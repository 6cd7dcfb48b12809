package com.belrazo.binder.ui.meet.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Dial in by phone: the meet's numbers, a chosen region kept for next time, and the dial string. */
@RunWith(RobolectricTestRunner.class)
public class DialInFragmentTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
        LiveMeetManager.saveLastCallIn(RuntimeEnvironment.getApplication(), null, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dialInShowsTheMeetNumbersSwitchesRegionAndDialsWithMeetIdAndParticipantNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        MeetTestSupport.signIn();
        // the meet server's telephone conference for the meet the stand-in starts next, and my roster's number
        ShadowMxBinderSdkCoreWrapper.putProperty("MB100000000", "", "telephone_conf", "{\"numbers\":["
                + "{\"number\":\"+1 555 0100\",\"location\":\"US\"},"
                + "{\"number\":\"+44 20 0100\",\"location\":\"UK\",\"is_default\":true}]}");
        ShadowMxBinderSdkCoreWrapper.putProperty("MB100000000", "R1", "participant_number", 42);
        LiveMeetActivity meet = MeetTestSupport.startMeetSignedIn();
        // I leave the meet's internet audio from my tile's menu; it then offers "Dial in", which
        // opens the dial-in screen
        MeetTestSupport.pickOnMyTile(meet, R.string.Leave_Audio);
        MeetTestSupport.pickOnMyTile(meet, R.string.Dial_in);
        MeetTestSupport.idle(300);
        MXStackActivity dialIn = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(meet).getNextStartedActivity()).setup().get();
        MeetTestSupport.idle(500);
        // no saved choice: the default entry
        assertEquals("UK", text(dialIn, R.id.tv_location));
        assertEquals("+44 20 0100", text(dialIn, R.id.tv_number));
        assertEquals("100 000 000 ", text(dialIn, R.id.tv_meet_id));
        assertEquals("42", text(dialIn, R.id.tv_participant_number));

        // another region, picked from the list
        Tap.tap(dialIn.findViewById(R.id.layout_location));
        Intent pick = shadowOf(dialIn).getNextStartedActivityForResult().intent;
        MXStackActivity regions = Robolectric.buildActivity(MXStackActivity.class, pick).setup().get();
        ListView list = (ListView) regions.findViewById(android.R.id.list);
        // the regions come a moment after the screen opens
        for (int i = 0; i < 30 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            MeetTestSupport.idle(100);
        }
        assertEquals(2, list.getAdapter().getCount());
        FilesTestSupport.tapItem(list, 0);
        assertTrue(regions.isFinishing());
        shadowOf(dialIn).receiveResult(pick, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        assertEquals("US", text(dialIn, R.id.tv_location));

        // dialling asks first, then calls with the meet id and my participant number keyed in
        Tap.tap(dialIn.findViewById(R.id.tv_number));
        Intent ask = shadowOf(dialIn).getNextStartedActivity();
        assertEquals(MXAlertDialog.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(MXAlertDialog.class, ask).setup();
        MeetTestSupport.idle(300);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Tap.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        MeetTestSupport.idle(300);
        Intent call = shadowOf(dialIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0100,,,100000000%23,,42%23", call.getData().toString());

        // the chosen region is kept for the next dial-in
        MeetTestSupport.pickOnMyTile(meet, R.string.Dial_in);
        MXStackActivity again = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(meet).getNextStartedActivity()).setup().get();
        MeetTestSupport.idle(500);
        assertEquals("US", text(again, R.id.tv_location));
    }
}
