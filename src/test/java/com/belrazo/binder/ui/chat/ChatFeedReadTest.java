package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Reading a conversation's feed: the unread marker, pull-to-refresh for older messages, who is
 * typing (both ways), and the draft kept when the chat is left and opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFeedReadTest {

    private static final String BOARD = ChatTestSupport.BOARD_ID;

    /** Feeds F1..Fn from M2, one second apart; the first `read` of them before the last visit. */
    private static JSONArray feeds(int n) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= n; i++) {
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "F" + i, "feed_sequence", 100L + i);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "F" + i, "timestamp", 1000L * i);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "F" + i, "actor", "M2");
            list.put(new JSONObject().put("id", "F" + i));
        }
        return list;
    }

    @Test
    public void unreadMarkerOlderPagesAndTyping() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "M2", "first_name", "Bob");
        // last visit after the 10th message: the marker stands before the 11th
        JSONArray page = feeds(ChatPresenter.PAGE_SIZE);
        ChatTestSupport.board();
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.user(), "UB1", "accessed_time", 10500L);
        ChatFragment chat = ChatTestSupport.openChat(page);
        assertEquals(ChatPresenter.PAGE_SIZE + 1, chat.messageAdapter.getCount());
        assertSame(ChatFeedAdapter.UNREAD_MARKER, chat.messageAdapter.getItem(10).getFeed());
        assertEquals("F11", chat.messageAdapter.getItem(11).getFeed().getId());

        // pull to refresh asks for the page before the oldest message and puts it on top; that
        // short page was the last: pulling again asks nothing
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "E1", "feed_sequence", 91L);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "E2", "feed_sequence", 92L);
        JSONArray history = new JSONArray().put(new JSONObject().put("id", "E1")).put(new JSONObject().put("id", "E2"));
        for (int i = 0; i < page.length(); i++) {
            history.put(page.get(i));
        }
        ShadowMxBinderSdkCoreWrapper.putList(BOARD, "feeds", history);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.getView().findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ChatTestSupport.idle(300);
        String asked = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(asked, asked.contains("\"type\":\"GET_FEEDS_BY_PAGINATION\"") && asked.contains("\"start_feed\":101")
                && asked.contains("\"prev_count\":" + ChatPresenter.PAGE_SIZE));
        assertFalse(refresh.isRefreshing());
        assertEquals(ChatPresenter.PAGE_SIZE + 3, chat.messageAdapter.getCount());
        assertEquals("E1", chat.messageAdapter.getItem(0).getFeed().getId());
        assertEquals("E2", chat.messageAdapter.getItem(1).getFeed().getId());
        assertEquals("F1", chat.messageAdapter.getItem(2).getFeed().getId());
        int pages = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ChatTestSupport.idle(300);
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().subList(pages, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size())
                .contains("GET_FEEDS_BY_PAGINATION"));
        assertFalse(refresh.isRefreshing());

        // someone is typing: the line shows their name and goes after 7 s without a new signal
        View typing = chat.getView().findViewById(R.id.typing_indicator_layout);
        assertEquals(View.GONE, typing.getVisibility());
        ChatTestSupport.pushAll("SUBSCRIBE_BOARD", "", new JSONObject().put("event", new JSONArray().put(new JSONObject().put("name", "BOARD_USER_IS_TYPING").put("boarduser_id", "M2").put("timestamp", System.currentTimeMillis()))));
        assertEquals(View.VISIBLE, typing.getVisibility());
        String line = ((TextView) chat.getView().findViewById(R.id.typing_indicator_text)).getText().toString();
        assertTrue(line, line.contains("Bob"));
        ChatTestSupport.idle(7100);
        assertEquals(View.GONE, typing.getVisibility());

        // and my typing is told to the others
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        ((EditText) chat.getView().findViewById(R.id.et_input)).setText("on my w");
        ChatTestSupport.idle(100);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().subList(before, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size())
                .contains("BOARD_SEND_TYPING_INDICATION"));
    }

    @Test
    public void draftIsKeptWhenLeavingAndBack() throws Exception {
        ChatTestSupport.signIn();
        ActivityController<OpenChat.ChatActivity> first = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                OpenChat.ChatActivity.createIntentForBinder(RuntimeEnvironment.getApplication(), ChatTestSupport.board(), (String) null)).setup();
        ChatTestSupport.idle(500);
        ((EditText) first.get().findViewById(R.id.et_input)).setText("half a thought");
        first.pause().stop().destroy();
        ChatTestSupport.idle(100);

        ActivityController<OpenChat.ChatActivity> again = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                OpenChat.ChatActivity.createIntentForBinder(RuntimeEnvironment.getApplication(), ChatTestSupport.board(), (String) null)).setup();
        ChatTestSupport.idle(500);
        EditText input = (EditText) again.get().findViewById(R.id.et_input);
        assertEquals("half a thought", input.getText().toString());
        // the draft is used once: sending empties it and the next visit starts blank
        again.get().findViewById(R.id.btn_send).performClick();
        again.pause().stop().destroy();
        ChatTestSupport.idle(100);
        ActivityController<OpenChat.ChatActivity> third = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                OpenChat.ChatActivity.createIntentForBinder(RuntimeEnvironment.getApplication(), ChatTestSupport.board(), (String) null)).setup();
        ChatTestSupport.idle(500);
        assertEquals("", ((EditText) third.get().findViewById(R.id.et_input)).getText().toString());
    }
}
