package com.belrazo.mepwl.umeng;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.GroupManager;
import com.belrazo.core.audio.AudioPlayer;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.impl.BinderSdkImpl;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.ShadowBiometricPrompt;
import com.belrazo.shadows.StandInAndroidKeyStore;
import com.belrazo.shadows.StandInServer;

import com.belrazo.mepwl.R;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.IOException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The manifest's Application as each Robolectric test gets it: Robolectric takes "Test" + its
 * name from the test class path. On a device each start is a new process; here statics outlive a
 * test. So after each test what it left on the main looper and in background tasks is let
 * finish, the user is signed out, the program's own SDK is put back where a test
 * set up its own, a group load whose answer was lost with the test's main looper is forgotten,
 * the default event bus drops what a test left registered on it, and the stand-ins forget what
 * they were sent.
 */
public class TestUmWLApp extends UmWLApp implements TestLifecycleApplication {
    private static BinderSdkApi programSdk;
    private static List<Object> programSubscribers;

    @Override
    public void onCreate() {
        // the device's keystore, which Robolectric lacks, as a new device has it: empty
        StandInAndroidKeyStore.install();
        // and its fingerprint sensor with no prompt left open by an earlier test
        ShadowBiometricPrompt.reset();
        super.onCreate();
        // The program set its storage folder (and the SDK's, for users' files) up once, in the
        // first test's data directory, which Robolectric gives each test anew: they follow this test's.
        BinderSdkController.getInstance().initAppFolder(this);
        programSdk = SdkHolder.getSdk();
        try {
            Field root = BinderSdkImpl.class.getDeclaredField("rootFolder");
            root.setAccessible(true);
            root.set(programSdk, BinderSdkController.getInstance().getAppDataFolder());
            // the file provider keeps the folders it shares, from the test that first used it
            Field shared = FileProvider.class.getDeclaredField("sCache");
            shared.setAccessible(true);
            ((Map<?, ?>) shared.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        programSubscribers = new ArrayList<>(subscribers());
        // The media player stand-in plays the incoming call's ringtone (raw/meetcalling) for as long
        // as the sound lasts; Robolectric forgets what it plays after each test.
        try (AudioInputStream ringtone = AudioSystem.getAudioInputStream(
                new BufferedInputStream(getResources().openRawResource(R.raw.meetcalling)))) {
            int millis = (int) (ringtone.getFrameLength() * 1000 / ringtone.getFormat().getFrameRate());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/" + R.raw.meetcalling),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        } catch (IOException | UnsupportedAudioFileException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // What the start and the test posted to the main looper would be lost with it (the SDK's
        // first connection state among them), and background work that a test leaves running
        // would hold the one serial AsyncTask executor into the next test: both are let finish.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            for (int i = 0; i < 600 && !drained.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            Field held = SdkHolder.class.getDeclaredField("sdk");
            held.setAccessible(true);
            held.set(null, programSdk);
            if (MEPClient.isLinked()) {
                MEPClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
                shadowOf(Looper.getMainLooper()).idle();
            }
            GroupManager groups = SessionManager.getInstance().getBinderStore();
            if (groups != null) {
                Field requesting = GroupManager.class.getDeclaredField("requesting");
                requesting.setAccessible(true);
                requesting.setBoolean(groups, false);
                Field pending = GroupManager.class.getDeclaredField("pendingCallbacks");
                pending.setAccessible(true);
                ((List<?>) pending.get(groups)).clear();
            }
            subscribers().retainAll(programSubscribers);
            // the shared voice player holds this test's context: released (which drops it)
            Field player = AudioPlayer.class.getDeclaredField("instance");
            player.setAccessible(true);
            if (player.get(null) != null) {
                ((AudioPlayer) player.get(null)).release();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a screen that the test left annotating keeps the UI locked, which a new process is not
        BinderSdkController.getInstance().setUserInteractionEnabled(false);
        ShadowMxBinderSdkCoreWrapper.reset();
        StandInServer.reset();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> subscribers() {
        try {
            Field subscribers = c.h.a.b_2.class.getDeclaredField("subscribers");
            subscribers.setAccessible(true);
            return (List<Object>) subscribers.get(DefaultHolders.getDefaultHolder());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
