package com.belrazo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    private final List<String> events = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private AudioController controller;

    private final AudioController.OnACEventListener listener = new AudioController.OnACEventListener() {
        public void onACError(AudioController ac, AudioErrorCode error) { events.add("error " + error); }
        public void onACRosterNetworkInfo(AudioController ac, AudioRosterNetwork[] networks) { }
        public void onACActiveSpeakers(AudioController ac, long[] ssrcs, String[] ptNames) { }
        public void onACRostersUpdated(AudioController ac, List<AudioRoster> prs, long timestamp) { events.add("rosters " + prs.get(0).isMuted); }
        public void onACRostersLeft(AudioController ac, List<AudioRoster> prs) { }
        public void onACStatusNotification(AudioController ac, AudioController.AudioSessionState state) { events.add("state " + state); }
        public void onACDeviceVolumeLevel(AudioController ac, long devType, long volLevel) { }
    };

    private AudioController.ApiCallback result(final String name) {
        return new AudioController.ApiCallback() {
            public void onSuccess() { results.add(name + " ok"); }
            public void onFailed(AudioErrorCode errorCode) { results.add(name + " " + errorCode); }
        };
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        controller = AudioController.getInstance(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() {
        AudioController.releaseInstance();
    }

    @Test
    public void refusesWhatTheSessionStateDoesNotAllow() {
        controller.muteSelf(result("mute"));
        controller.mutePeer((String) null, result("peer"));
        AudioConfig config = new AudioConfig();
        controller.joinAudio(config, null, result("join"));
        // A second join while the first is pending is refused.
        controller.joinAudio(config, null, result("join2"));
        idle();
        // An unknown peer counts as muted already; a muted self succeeds without the device.
        controller.mutePeer("someone", result("unknown"));
        controller.muteSelf(result("self"));
        idle();
        assertEquals("[mute INVALID_STATE, peer INVALID_PARAM, join2 INVALID_STATE, join ok, unknown ok, self ok]", results.toString());
    }

    @Test
    public void recordingErrorFailsPendingUnmuteWithItsOwnCode() {
        AudioConfig config = new AudioConfig();
        config.bJoinMuted = true;
        controller.joinAudio(config, null, result("join"));
        idle();
        controller.unmuteSelf(result("unmute"));
        ((AudioControllerImpl) controller).onACError(AudioErrorCode.AUDIO_DEVICE_RECORDING.getValue());
        idle();
        assertEquals("[join ok, unmute AUDIO_DEVICE_RECORDING]", results.toString());
        assertTrue(events.contains("error AUDIO_DEVICE_RECORDING"));
    }
}
