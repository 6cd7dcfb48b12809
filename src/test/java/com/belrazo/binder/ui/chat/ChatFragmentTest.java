package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The chat screen in its host activity: the feed loads from the board, and what is typed is sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @After
    public void tearDown() {
        ChatTestSupport.signOut();
    }

    @Test
    public void readsTheBoardsFeedAndSendsAMessage() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putList(ChatTestSupport.BOARD_ID, "delegate_feeds",
                new JSONArray().put(new JSONObject().put("id", "F1")).put(new JSONObject().put("id", "F2")));
        OpenChat.ChatActivity activity = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                OpenChat.ChatActivity.createIntentForBinder(RuntimeEnvironment.getApplication(), ChatTestSupport.board(), (String) null))
                .setup().get();
        ChatTestSupport.idle(500);
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        assertEquals(2, chat.messageAdapter.getCount());
        ListView list = (ListView) activity.findViewById(R.id.lv_chat_content_list);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());

        // type and send a message
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ((EditText) activity.findViewById(R.id.et_input)).setText("hello team");
        activity.findViewById(R.id.btn_send).performClick();
        ChatTestSupport.idle(300);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        assertTrue(sent.subList(before, sent.size()).toString(), sent.subList(before, sent.size()).toString()
                .contains("\"type\":\"CREATE_COMMENT\",\"request_id\"") && sent.toString().contains("\"data\":{\"text\":\"hello team\"}"));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }
}
