package com.belrazo.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceAudioTest {
    private static final String CLIP = "file:///voice/clip.m4a";
    private static final String OTHER_CLIP = "file:///voice/other.m4a";
    private static final String BROKEN_CLIP = "file:///voice/broken.m4a";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private AudioPlayer player;
    private AudioSession session;

    @After
    public void tearDown() {
        if (player != null) {
            player.release();
        }
        if (session != null) {
            session.stop();
        }
    }

    private AudioPlayer.PlaybackCallback recorder() {
        return new AudioPlayer.PlaybackCallback() {
            @Override
            public void onCompletion() {
                events.add("completion");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onProgress(float duration, float cur) {
            }
        };
    }

    @Test
    public void voiceMessagePlaysToTheEndAndReportsStopsAndBrokenClips() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OTHER_CLIP), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(BROKEN_CLIP), new IOException("unreadable"));
        player = AudioPlayer.getInstance(app);
        player.setCallback(recorder());

        player.play(CLIP);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(player.isPlaying());
        assertEquals("[stop, completion]", events.toString());

        // Another clip tells the listener the previous one stopped; replaying the clip that is
        // playing does not, and stopping reports once more.
        events.clear();
        player.play(OTHER_CLIP);
        player.play(OTHER_CLIP);
        assertTrue(player.isPlaying());
        player.stopPlayback();
        assertFalse(player.isPlaying());
        assertEquals("[stop, stop]", events.toString());

        // A clip that cannot be read ends at once as completed.
        events.clear();
        player.play(BROKEN_CLIP);
        assertFalse(player.isPlaying());
        assertEquals("[stop, completion]", events.toString());
    }

    @Test
    public void bluetoothHeadsetTakesTheCallAudioOverScoAndGivesItBack() {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        session = new AudioSession(app, true, false);
        session.addRouteListener(new AudioSession.RouteChangeListener() {
            @Override
            public void onRouteChanged(boolean onSpeaker, boolean onBluetoothOrHead, boolean onWiredHead) {
                events.add((onSpeaker ? "speaker" : "") + (onBluetoothOrHead ? "bluetooth" : ""));
            }
        });
        session.setScoListener(new AudioSession.ScoStateListener() {
            @Override
            public void onScoStateChanged(int state) {
                events.add("sco " + state);
            }
        });
        session.start(false);
        // No headset audio yet: without a proximity sensor the call plays on the speaker.
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals("speakerbluetooth", events.get(events.size() - 1));

        // The connected headset gets SCO audio started a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        events.clear();
        app.sendBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audioManager.isSpeakerphoneOn());
        assertTrue(audioManager.isBluetoothScoOn());
        assertEquals("[bluetooth, sco 1]", events.toString());

        // The SCO link drops: audio goes back to the speaker.
        events.clear();
        app.sendBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals("[speakerbluetooth, sco 0]", events.toString());
    }

    private static Intent scoState(int state) {
        Intent intent = new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intent.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
        return intent;
    }
}
