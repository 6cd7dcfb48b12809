package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatPullScratchTest {
    private static final String BOARD = ChatTestSupport.BOARD_ID;

    @After public void off() { ShadowView.setUseRealViewAnimations(false); }

    ChatFragment openIt() throws Exception { return open(); }
    SwipeRefreshLayout releaseIt(ChatFragment c) throws Exception { return release(c); }
    void reportIt(String v, SwipeRefreshLayout r) { report(v, r); }
    private ChatFragment open() throws Exception {
        ChatTestSupport.signIn();
        JSONArray list = new JSONArray();
        for (int i = 1; i <= ChatPresenter.PAGE_SIZE; i++) {
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "F" + i, "feed_sequence", 100L + i);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "F" + i, "timestamp", 1000L * i);
            ShadowMxBinderSdkCoreWrapper.putProperty(BOARD, "F" + i, "actor", "M2");
            list.put(new JSONObject().put("id", "F" + i));
        }
        ChatTestSupport.board();
        return ChatTestSupport.openChat(list);
    }

    private SwipeRefreshLayout release(ChatFragment chat) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.getView().findViewById(R.id.refresh_layout);
        ListView list = (ListView) refresh.findViewById(R.id.lv_chat_content_list);
        list.setSelection(0);
        ChatFragmentTest.shownRows(chat.getActivity(), list);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        Activity screen = chat.getActivity();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 50, 0));
        for (int y = 60; y <= 1000; y += 20) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 100, at[1] + 1000, 0));
        System.out.println("SCRATCH refreshing=" + refresh.isRefreshing());
        return refresh;
    }

    private void report(String v, SwipeRefreshLayout refresh) {
        String asked = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        System.out.println("SCRATCH " + v + " asked=" + asked.contains("GET_FEEDS_BY_PAGINATION") + " refreshing=" + refresh.isRefreshing());
    }

    @Test public void legacyRealAnimDraw() throws Exception {
        ChatFragment chat = open();
        ShadowView.setUseRealViewAnimations(true);
        SwipeRefreshLayout refresh = release(chat);
        View decor = chat.getActivity().getWindow().getDecorView();
        System.out.println("SCRATCH legacy drawingTime0=" + decor.getDrawingTime() + " up=" + SystemClock.uptimeMillis());
        decor.draw(new Canvas());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        System.out.println("SCRATCH legacy drawingTime1=" + decor.getDrawingTime() + " up=" + SystemClock.uptimeMillis());
        decor.draw(new Canvas());
        ChatTestSupport.idle(300);
        report("legacyRealAnimDraw", refresh);
    }

    @Test public void legacyShadowRunner() throws Exception {
        ChatFragment chat = open();
        SwipeRefreshLayout refresh = release(chat);
        View decor = chat.getActivity().getWindow().getDecorView();
        decor.draw(new Canvas());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        decor.draw(new Canvas());
        ChatTestSupport.idle(300);
        report("legacyShadowRunner", refresh);
    }
}
