package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetInfoTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void theMeetTitleOpensTheMeetsDetailsWhichShareItsLink() throws Exception {
        LiveMeetActivity meet = MeetTestSupport.startMeet();
        // the meet server's link to the meet, and its host: me
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "UB100000000", "meet_url", "https://meet.example/100000000");
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, "", "owner", "R1");
        Tap.tap(meet.findViewById(R.id.meet_title));
        MXStackActivity details = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(meet).getNextStartedActivity()).setup().get();
        MeetTestSupport.idle(300);
        assertEquals("Ann", ((TextView) details.findViewById(R.id.tv_host)).getText().toString());
        assertEquals("https://meet.example/100000000", ((TextView) details.findViewById(R.id.tv_link)).getText().toString());

        Tap.tap(details.findViewById(R.id.iv_meet_share));
        MeetTestSupport.idle(300);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://meet.example/100000000", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
