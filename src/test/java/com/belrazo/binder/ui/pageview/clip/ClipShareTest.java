package com.belrazo.binder.ui.pageview.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInMediaProjection;
import com.belrazo.testing.Tap;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/**
 * A clip of a binder's pages (the chat's attach panel, Clip): the capture allowed, the clip toolbar's toggle
 * records, pauses, and Done ends it; the recorded clips merged, the share screen shows it. Share
 * uploads the clip into the binder and closes; Discard deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipShareTest {

    private String clipPath;
    private ActivityController<PagerActivity> viewer;

    /** The viewer closed: a clip it left paused (its toggle blinking) would keep the looper busy. */
    @After
    public void closeViewer() {
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
        ChatTestSupport.signOut();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Records a clip from the chat's attach panel, Clip, and opens the screen the viewer starts with it. */
    private MXStackActivity recordClip() throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(board, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "P1", "page_type", 0);
        // the platform binds the app's record service when asked
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(null));

        // the user allows the camera, the microphone and the storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatFragment chat = ChatTestSupport.openAlone(new JSONArray());
        Tap.tap(chat.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        ChatTestSupport.tapAttachEntry(chat.getView(), 50);
        viewer = Robolectric.buildActivity(PagerActivity.class, shadowOf(chat.getActivity()).getNextStartedActivity()).setup();
        PagerActivity pages = viewer.get();
        idle();
        // the user allows the screen capture
        Intent capture = shadowOf(pages).getNextStartedActivity();
        shadowOf(pages).receiveResult(capture, Activity.RESULT_OK, StandInMediaProjection.allowedCapture());
        idle();

        // the clip toolbar hid with the controls: a tap on the page shows it
        PagesTestSupport.tapPage(pages);
        Tap.tap(pages.findViewById(R.id.clip_toggle));
        idle();
        idle();
        idle();
        Tap.tap(pages.findViewById(R.id.clip_toggle));
        // Done shows while the clip is paused, when its toggle blinks without end: Tap's idle
        // looper would never run dry, so Done is clicked as it stands
        pages.findViewById(R.id.clip_done).performClick();
        // the closing frames and the merge, task by task: while the clip stays paused its toggle
        // blinks, and an idle looper would never run dry
        for (int i = 0; i < 3000 && shadowOf(pages).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        Intent share = shadowOf(pages).getNextStartedActivity();
        assertNotNull(share);
        clipPath = share.getBundleExtra("primary_fragment_args").getString("path");
        return PagesTestSupport.open(MXStackActivity.class, share);
    }

    @Test
    public void shareUploadsTheRecordedClip() throws Exception {
        MXStackActivity activity = recordClip();
        // the clips merged into one: the screen's picture and sound, as long as it was recorded
        Movie clip = MovieCreator.build(clipPath);
        assertEquals(2, clip.getTracks().size());
        for (Track track : clip.getTracks()) {
            assertTrue(track.getHandler(), track.getDuration() >= 2 * track.getTrackMetaData().getTimescale());
        }
        // its preview plays the clip in the app's player
        Tap.tap(activity.findViewById(R.id.image_play));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(String.valueOf(play.getData()).endsWith(new File(clipPath).getName()));

        Tap.tap(activity.findViewById(R.id.clip_share_button));
        shadowOf(Looper.getMainLooper()).idle();

        String upload = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("CREATE_FILE")) {
                upload = request;
            }
        }
        String sent = String.valueOf(upload).replace("\\/", "/");
        assertTrue(sent, sent.contains("\"object_id\":\"" + ChatTestSupport.BOARD_ID + "\"") && sent.contains("\"type\":\"note\"")
                && sent.contains("\"path\":\"" + clipPath + "\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardDeletesTheRecording() throws Exception {
        MXStackActivity activity = recordClip();
        assertTrue(new File(clipPath).exists());
        Tap.tap(activity.findViewById(R.id.clip_discard_button));

        assertFalse(new File(clipPath).exists());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("CREATE_FILE"));
    }
}
