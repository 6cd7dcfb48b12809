package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.core.media.MediaItem;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Voice messages: one recorded in an item's thread through the microphone's stand-in is sent (a too short one
 * is not), and one in the feed is fetched and played (or fails without its media).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    @After
    public void tearDown() {
        DataSource.reset();
        // the app's one player keeps this test's context: the next test gets its own
        com.belrazo.core.audio.AudioPlayer.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /** Holds the microphone button for the given time; the recorder's file gets some audio meanwhile. */
    private static String hold(View voice, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatTestSupport.idle(800);
        assertTrue(VoiceRecorder.getInstance().isRecording());
        String path = VoiceRecorder.getInstance().getRecordAbsPath();
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3});
        ChatTestSupport.idle(millis);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ChatTestSupport.idle(600);
        assertFalse(VoiceRecorder.getInstance().isRecording());
        return path;
    }

    /** Records in a message thread for holdMillis; the media framework reads the given length from the file. */
    private static String record(long lengthMillis, long holdMillis, int[] before) throws Exception {
        ChatTestSupport.signIn();
        MXStackActivity activity = FlowScreens.openItem("FLV", 10);
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMillis));
        before[0] = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        String path = hold(activity.findViewById(R.id.iv_voice), holdMillis);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_voice_record).getVisibility());
        return path;
    }

    @Test
    public void recordedVoiceIsUploadedAsAComment() throws Exception {
        int[] before = new int[1];
        String path = record(3200, 3000, before);
        String sent = FlowScreens.sentAfter(before[0]);
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_COMMENT\"") && sent.contains(path.replace("/", "\\/"))
                && sent.contains("\"duration\":3200") && sent.contains("\"upload_id\":\"UF"));
        assertTrue(new File(path).exists());
    }

    @Test
    public void aRecordingUnderASecondIsDiscarded() throws Exception {
        int[] before = new int[1];
        String path = record(600, 100, before);
        assertFalse(FlowScreens.sentAfter(before[0]), FlowScreens.sentAfter(before[0]).contains("UPLOAD_COMMENT"));
        assertFalse(new File(path).exists());
    }

    @Test
    public void aVoiceMessageRecordedInTheChatIsSent() throws Exception {
        ChatTestSupport.signIn();
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3200");
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        // without the microphone the first hold asks the system for it and records nothing before the answer
        View voice = chat.getView().findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatTestSupport.idle(800);
        assertFalse(VoiceRecorder.getInstance().isRecording());
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ChatTestSupport.idle(600);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(chat.getActivity()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        assertFalse(FlowScreens.sentAfter(before).contains("UPLOAD_COMMENT"));
        // the user grants it in the system's dialog; held again, the button records
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        String path = hold(voice, 3000);
        String sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"UPLOAD_COMMENT\",\"request_id\"") && sent.contains("\"object_id\":\"" + ChatTestSupport.BOARD_ID)
                && sent.contains(path.replace("/", "\\/")) && sent.contains("\"duration\":3200"));
    }

    /** Plays the feed's voice message (its comment's media at mediaPath, or none) from the chat; answers the played item. */
    private static DecoratedFeed play(String mediaPath) throws Exception {
        ChatTestSupport.signIn();
        String board = ChatTestSupport.BOARD_ID;
        // a voice message: a chat message (type 102) whose comment has media
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "type", 102);
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "F1", "board_comment", "C1");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "C1", "has_media", true);
        if (mediaPath != null) {
            ShadowMxBinderSdkCoreWrapper.putProperty(board, "C1", "media_path", mediaPath);
        }
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray().put(new JSONObject().put("id", "F1")));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        DecoratedFeed voice = (DecoratedFeed) list.getAdapter().getItem(list.getHeaderViewsCount());

        // the row's play button
        ChatTestSupport.layOut(list);
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_play_btn));
        ChatTestSupport.idle(300);
        // the player fetches the comment's media first
        String sent = FlowScreens.sentAfter(before);
        assertTrue(sent, sent.contains("\"type\":\"RETRIEVE_PROPERTY\"") && sent.contains("\"item_id\":\"C1\"")
                && sent.contains("\"properties\":[\"media_path\"]"));
        return voice;
    }

    @Test
    public void aVoiceMessageOfTheFeedIsFetchedAndPlayed() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.m4a");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        DecoratedFeed voice = play(audio.getAbsolutePath());
        // the fetched file plays: the item is in its playing state, part way through its 5 s
        MediaItem state = voice.getCachedItem();
        assertEquals(MediaMode.PLAYING, state.getMode());
        assertTrue(state.getProgress() + "% " + state.getTimeLeft(), state.getProgress() < 50 && state.getTimeLeft() > 2500);
        assertTrue(com.belrazo.core.audio.AudioPlayer.getInstance(RuntimeEnvironment.getApplication()).isPlaying());
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.Failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceMessageWithoutItsMediaFails() throws Exception {
        play(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Failed), ShadowToast.getTextOfLatestToast());
        assertFalse(com.belrazo.core.audio.AudioPlayer.getInstance(RuntimeEnvironment.getApplication()).isPlaying());
    }
}
