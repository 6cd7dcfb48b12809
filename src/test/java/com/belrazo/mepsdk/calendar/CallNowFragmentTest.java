package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallNowFragmentTest {

    @After
    public void tearDown() {
        MeetTestSupport.signOut();
    }

    /** Cancel on the call screen closes it and starts nothing. */
    @Test
    public void cancelClosesTheCallScreen() throws Exception {
        MeetTestSupport.signIn();
        MXStackActivity activity = MeetTestSupport.openCallNow(1);
        Tap.tap(activity.findViewById(R.id.btn_left_text));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("START_MEET"));
    }
}
