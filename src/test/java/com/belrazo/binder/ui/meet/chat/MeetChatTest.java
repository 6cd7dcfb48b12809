package com.belrazo.binder.ui.meet.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetChatTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    private static JSONArray comment(String id, String text) throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, id, "text", text);
        return new JSONArray().put(new JSONObject().put("id", id).put("operation", "ADD"));
    }

    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((Comment) list.getItemAtPosition(i)).getText());
        }
        return texts;
    }

    @Test
    public void theMeetChatShowsTheMeetsMessagesAsTheyComeAndSendsMine() throws Exception {
        LiveMeetActivity meet = MeetTestSupport.startMeet();
        ShadowMxBinderSdkCoreWrapper.putList(MeetTestSupport.MEET_BOARD, "comments", comment("C1", "Hi all"));

        Tap.tap(meet.findViewById(R.id.meet_btn_chat));
        Intent next = shadowOf(meet).getNextStartedActivity();
        assertEquals(LiveChatFragment.class.getName(), next.getStringExtra("primary_fragment_clazz"));
        MXStackActivity host = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        ListView list = (ListView) host.findViewById(android.R.id.list);
        assertTrue(MeetTestSupport.waitUntil(() -> shown(list).contains("Hi all")));

        // The meet server pushes a new message to the chat's subscription while the screen is open.
        ShadowMxBinderSdkCoreWrapper.pushList(MeetTestSupport.MEET_BOARD, "comments", comment("C2", "Welcome, Ann"));
        assertTrue(shown(list).toString(), MeetTestSupport.waitUntil(() -> shown(list).contains("Welcome, Ann")));

        EditText box = (EditText) host.findViewById(R.id.et_comments);
        Tap.assertShows(box);
        box.setText("Hello Bob");
        Tap.tap(host.findViewById(R.id.btn_send));
        MeetTestSupport.idle(500);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.contains("\"CREATE_COMMENT\"") && last.contains("Hello Bob"));
        assertEquals("", box.getText().toString());
    }
}
