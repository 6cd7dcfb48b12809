package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.message.TextMessageFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** An item's detail screen opens from the feed through NavigationHelper.navigateToFlow in the stack activity. */
@RunWith(RobolectricTestRunner.class)
public class FlowDetailsTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    private static ActionItem2 flow(String id, int type) {
        ActionItem2 flow = new ActionItem2();
        flow.setObjectId(ChatTestSupport.BOARD_ID);
        flow.setEntityId(id);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, id, "base_object_type", type);
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, id, "base_object", "BO" + id);
        return flow;
    }

    @Test
    public void messageThreadOpensTakesACommentAndAnAttachment() throws Exception {
        ChatTestSupport.signIn();
        MXStackActivity host = ChatTestSupport.open(Fragment.class, new Bundle());
        ActionItem2 message = flow("FL1", 10);
        // the thread's message is feed F1
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FL1", "base_object_feed", "F1");
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "feeds", new JSONArray().put(new JSONObject().put("id", "F1")));
        NavigationHelper.navigateToFlow(host, message, null, false);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TextMessageFragment.class.getName(), next.getStringExtra("primary_fragment_clazz"));
        MXStackActivity activity = ChatTestSupport.start(next);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        assertTrue(shown instanceof TextMessageFragment);
        TextMessageFragment thread = (TextMessageFragment) shown;

        // comment in the thread
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ((EditText) activity.findViewById(R.id.et_input)).setText("looks good");
        activity.findViewById(R.id.btn_send).performClick();
        ChatTestSupport.idle(300);
        List<String> all = ShadowMxBinderSdkCoreWrapper.getRequests();
        assertTrue(all.subList(before, all.size()).toString().contains("\"type\":\"CREATE_COMMENT\"")
                && all.subList(before, all.size()).toString().contains("\"text\":\"looks good\""));

        // attach a file picked from local storage through the attachment flow
        thread.onAttachmentClicked();
        ChatTestSupport.idle(300);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "hello".getBytes());
        before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        thread.onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ChatTestSupport.idle(500);
        all = ShadowMxBinderSdkCoreWrapper.getRequests();
        // the picked file reaches the item's presenter, which lists the board's files to name the upload
        assertTrue(all.subList(before, all.size()).toString().contains("\"property\":\"files\""));

        // once the thread's flow is synced it follows the board's feeds, and the message deleted
        // elsewhere closes the thread
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("RETRIEVE_BOARD_FEEDS_V1"));
        assertFalse(activity.isFinishing());
        ChatTestSupport.push("RETRIEVE_BOARD_FEEDS_V1", new JSONObject().put("feeds",
                new JSONArray().put(new JSONObject().put("id", "F1").put("operation", "DELETE"))));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachItemTypeOpensItsDetailScreen() throws Exception {
        ChatTestSupport.signIn();
        MXStackActivity host = ChatTestSupport.open(Fragment.class, new Bundle());
        Object[][] screens = {
                {0, com.belrazo.binder.ui.flow.todo.TodoDetailsFragment.class},
                {30, com.belrazo.binder.ui.flow.comment.PositionCommentFragment.class},
                {40, com.belrazo.binder.ui.flow.request.RequestDetailsFragment.class},
                {50, com.belrazo.binder.ui.flow.signature.SignatureDetailFragment.class},
                {70, com.belrazo.binder.ui.flow.file.FileDetailsFragment.class},
        };
        for (Object[] screen : screens) {
            NavigationHelper.navigateToFlow(host, flow("FL" + screen[0], (Integer) screen[0]), null, false);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), next.getStringExtra("primary_fragment_clazz"));
            MXStackActivity activity = ChatTestSupport.start(next);
            assertEquals(screen[1], activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary").getClass());
        }
    }

    @Test
    public void holdingTheMicrophoneRecordsAVoiceComment() throws Exception {
        ChatTestSupport.signIn();
        MXStackActivity host = ChatTestSupport.open(Fragment.class, new Bundle());
        NavigationHelper.navigateToFlow(host, flow("FL2", 10), null, false);
        MXStackActivity activity = ChatTestSupport.start(shadowOf(host).getNextStartedActivity());
        View voice = activity.findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatTestSupport.idle(800);
        // a long press starts recording through the microphone's stand-in
        assertTrue(VoiceRecorder.getInstance().isRecording());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_voice_record).getVisibility());
        ChatTestSupport.idle(1200);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ChatTestSupport.idle(600);
        // releasing stops it
        assertFalse(VoiceRecorder.getInstance().isRecording());
    }
}
