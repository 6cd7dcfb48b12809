package com.belrazo.mxds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DSProviderTest {

    private final List<String> events = new ArrayList<>();
    private DSProvider provider;

    private final DSProvider.OnDSEventListener listener = new DSProvider.OnDSEventListener() {
        public void onDSStatusNotification(DSProvider p, DSProvider.DSStatus status) { events.add(status.toString()); }
        public void onDSErrorNotification(DSProvider p, DSProvider.DSErrorCode errorCode) { events.add("error " + errorCode); }
        public void OnDSAttendeeSize(DSProvider p, int w, int h) { events.add("size " + w + "x" + h); }
    };

    private DSProvider.ApiCallback result(final String name) {
        return new DSProvider.ApiCallback() {
            public void onSuccess() { events.add(name + " ok"); }
            public void onFailed(DSProvider.DSErrorCode errorCode) { events.add(name + " " + errorCode); }
        };
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        provider = DSProvider.getInstance(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() {
        DSProvider.releaseInstance();
    }

    @Test
    public void onlyOneOperationMayBeInFlight() {
        provider.startDSConference(new MXDSConfConfig(), null, result("start"));
        provider.joinDSConference(new MXDSConfConfig(), null, result("join"));
        idle();
        assertEquals("[join INVALID_STATE, NetworkConnected, start ok, PresenterStarted]", events.toString());
    }

    @Test
    public void attendeeSeesTheSharedScreen() {
        MXDSConfConfig config = new MXDSConfConfig();
        config.dsId = "ds1";
        provider.joinDSConference(config, null, result("join"));
        idle();
        provider.setViewContainer(new FrameLayout(RuntimeEnvironment.getApplication()));
        ByteBuffer screen = ((MXDSProvider) provider).onDSConferenceSharingInfo(2, 1);
        screen.put(new byte[]{(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255});
        ((MXDSProvider) provider).onDSConferenceMonitorUpdated(0, 0, 2, 1);
        assertEquals("ds1", provider.getDsId());
        // The pixels written by the engine reach the attendee bitmap.
        int left = provider.getAttendeeBitmap().getPixel(0, 0);
        int right = provider.getAttendeeBitmap().getPixel(1, 0);
        assertEquals(255, Color.alpha(left));
        assertNotEquals(left, right);
        assertEquals("[NetworkConnected, join ok, AttendeeJoined, size 2x1]", events.toString());
    }
}
