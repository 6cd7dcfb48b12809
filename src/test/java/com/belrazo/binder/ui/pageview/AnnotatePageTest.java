package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's annotate button, in a file opened from the chat's Files tab, puts the pen on its
 * page: a stroke drawn there is saved as a page element through the core, and the undo and redo
 * buttons take it back and save it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotatePageTest {

    @Test
    public void strokeOnTheViewersPageIsSavedAndRedone() throws Exception {
        PagesTestSupport.putFile();
        UndoRedoManager.getInstance().clearHistory();
        PagerActivity activity = PagesTestSupport.openViewer();
        Tap.tap(activity.findViewById(R.id.page_annotation));
        idle();
        PagerFragment viewer = (PagerFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        // The 400 x 400 page fills the 1080-wide view from y 420: the stroke lies on the page.
        View pageView = viewer.getPrimaryFragment().getPageContainer();
        long t = SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 700, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 800, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 900, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 900, 0));
        idle();

        List<String> saved = saved();
        assertEquals(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), 1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("\"item_id\":\"P1\"") && saved.get(0).contains("<path d="));

        Tap.tap(activity.findViewById(R.id.page_detail_undo));
        idle();
        String deleted = null;
        for (String sent : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            deleted = sent.contains("\"type\":\"DELETE_PAGE_ELEMENT\"") ? sent : deleted;
        }
        assertTrue(String.valueOf(deleted), deleted != null && deleted.contains("\"item_id\":\"P1\"") && deleted.contains("\"elements\":[\"E"));
        Tap.tap(activity.findViewById(R.id.page_detail_redo));
        idle();
        assertEquals(2, saved().size());
    }

    private static List<String> saved() {
        List<String> saved = new ArrayList<>();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"CREATE_PAGE_ELEMENT\"")) {
                saved.add(request);
            }
        }
        return saved;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
