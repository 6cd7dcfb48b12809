package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts a screen of the pages part from the intent the program built for it. */
public final class PagesTestSupport {

    private PagesTestSupport() {
    }

    /** A tap in the middle of the page on show: the viewer's controls that hid show again. */
    public static void tapPage(Activity viewer) {
        android.view.View pager = viewer.findViewById(com.belrazo.common.framework.R.id.pager);
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 900, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 540, 900, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** A finger's tap at (x, y) on the view. */
    public static void tap(android.view.View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Signs in and puts the chat's board's file F1, plan.pdf, whose first page P1 is an image 400 x 400. */
    public static void putFile() throws Exception {
        ChatTestSupport.signIn();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(b, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "page_type", 0);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "width", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(b, "P1", "height", 400);
    }

    /** Opens the file putFile put, from the chat's Files tab. */
    public static PagerActivity openViewer() throws Exception {
        return openFromFiles("plan.pdf");
    }

    /** Opens a file of the chat's board as a user does: the chat's Files tab, then these rows (a folder's, the file's). */
    public static PagerActivity openFromFiles(String... rows) throws Exception {
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        Tap.tap(chat.getActivity().findViewById(com.belrazo.common.framework.R.id.btn_files));
        ChatTestSupport.idle(500);
        RecyclerView files = chat.getActivity().findViewById(com.belrazo.common.framework.R.id.recyclerView);
        for (String row : rows) {
            Tap.tap(FilesTestSupport.row(files, row));
            ChatTestSupport.idle(500);
        }
        Intent intent = shadowOf(chat.getActivity()).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        PagerActivity viewer = open(PagerActivity.class, intent);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        return viewer;
    }

    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
