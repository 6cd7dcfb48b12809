package com.belrazo.mxvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.mxvideo.render.MXGLView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVProviderTest {

    private final List<String> events = new ArrayList<>();
    private AVProvider provider;

    private final AVProvider.IAVProviderSink sink = new AVProvider.IAVProviderSink() {
        public void onAVError(AVProvider p, AVProvider.AVErrorCode code) { events.add("error " + code); }
        public void onAVStatus(AVProvider p, AVProvider.MXVideoStatus status, boolean result) { events.add(status.toString()); }
        public void onAVBroadcasted(AVProvider p, boolean b, String userId) { }
        public void onAVSizeChanged(AVProvider p, int width, int height, String userId) { }
        public void onAVActiveSpeakerChanged(AVProvider p, String userId) { }
        public void onAVSpotlightChanged(AVProvider p, String userId) { events.add("spotlight " + userId); }
        public void onAVSelfVideoEnabled(AVProvider p, boolean enabled) { events.add("self " + enabled); }
        public void onAVBlockedStatus(AVProvider p, boolean blocked, String userId) { }
    };

    private AVProvider.ApiCallback result(final String name) {
        return new AVProvider.ApiCallback() {
            public void onSuccess() { events.add(name + " ok"); }
            public void onFailed(AVProvider.AVErrorCode errorCode) { events.add(name + " " + errorCode); }
        };
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        provider = AVProvider.getInstance(RuntimeEnvironment.getApplication(), sink);
    }

    @After
    public void tearDown() {
        AVProvider.releaseInstance();
    }

    @Test
    public void refusesOutOfTurnWatchesAnothersVideoAndLeaves() {
        provider.startMyVideo(0, result("early"));
        provider.joinVideo(new AVProvider.VideoConfig(), null, result("join"));
        idle();
        provider.joinVideo(new AVProvider.VideoConfig(), null, result("join2"));
        FrameLayout panel = new FrameLayout(RuntimeEnvironment.getApplication());
        provider.requestVideo("u2", AVProvider.VideoQuality.High, panel, result("watch"));
        assertTrue(panel.getChildAt(0) instanceof MXGLView);
        provider.setSpotlight("u2", result("spot"));
        idle();
        provider.unRequestVideo("u2", panel, result("unwatch"));
        assertEquals(0, panel.getChildCount());
        provider.leaveVideo(result("leave"));
        idle();
        assertEquals(AVProvider.MXVideoStatus.KAVVideoStatusLeft, provider.getVideoStatus());
        assertEquals("[early INVALID_STATE, join ok, kAVVideoStatusJoining, kAVVideoStatusJoined, "
                + "join2 INVALID_STATE, watch ok, spot ok, spotlight u2, "
                + "unwatch ok, leave ok, KAVVideoStatusLeft]", events.toString());
    }
}
