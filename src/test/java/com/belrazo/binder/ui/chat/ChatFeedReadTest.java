package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    /** Scrolls the list to its top and pulls it down with a finger, as far as the screen goes. */
    private static void pullDown(ChatFragment chat) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.getView().findViewById(R.id.refresh_layout);
        ListView list = (ListView) refresh.findViewById(R.id.lv_chat_content_list);
        list.setSelection(0);
        ChatFragmentTest.shownRows(chat.getActivity(), list);
        // the finger goes down on the list where the screen shows it, and the window hands the moves on
        int[] at = new int[2];
        list.getLocationInWindow(at);
        android.app.Activity screen = chat.getActivity();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 50, 0));
        for (int y = 60; y <= 1000; y += 20) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 100, at[1] + 1000, 0));
        assertTrue(refresh.isRefreshing());
        // The layout tells its listener once its spinner's view animation ends (View.onAnimationEnd,
        // from a drawn frame), which Robolectric never calls: its window draws no frames, and its real
        // draw traversals (ShadowView.setUseRealDrawTraversals, native graphics) hang the test JVM
        // here. The listener the program set on it is told here, as the layout does then.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ChatTestSupport.idle(300);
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
        pullDown(chat);
        String asked = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(asked, asked.contains("\"type\":\"GET_FEEDS_BY_PAGINATION\"") && asked.contains("\"start_feed\":101")
                && asked.contains("\"prev_count\":" + ChatPresenter.PAGE_SIZE));
        assertFalse(refresh.isRefreshing());
        assertEquals(ChatPresenter.PAGE_SIZE + 3, chat.messageAdapter.getCount());
        assertEquals("E1", chat.messageAdapter.getItem(0).getFeed().getId());
        assertEquals("E2", chat.messageAdapter.getItem(1).getFeed().getId());
        assertEquals("F1", chat.messageAdapter.getItem(2).getFeed().getId());
        int pages = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        pullDown(chat);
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
                ChatTestSupport.chatIntent()).setup();
        ChatTestSupport.idle(500);
        ((EditText) first.get().findViewById(R.id.et_input)).setText("half a thought");
        first.pause().stop().destroy();
        ChatTestSupport.idle(100);

        ActivityController<OpenChat.ChatActivity> again = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                ChatTestSupport.chatIntent()).setup();
        ChatTestSupport.idle(500);
        EditText input = (EditText) again.get().findViewById(R.id.et_input);
        assertEquals("half a thought", input.getText().toString());
        // the draft is used once: sending empties it and the next visit starts blank
        Tap.tap(again.get().findViewById(R.id.btn_send));
        again.pause().stop().destroy();
        ChatTestSupport.idle(100);
        ActivityController<OpenChat.ChatActivity> third = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                ChatTestSupport.chatIntent()).setup();
        ChatTestSupport.idle(500);
        assertEquals("", ((EditText) third.get().findViewById(R.id.et_input)).getText().toString());
    }
}
