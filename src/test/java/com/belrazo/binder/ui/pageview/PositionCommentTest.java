package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A long press on the viewer's page places a position comment there: its text is asked for, and
 * Send creates the comment at that point of the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionCommentTest {

    @Test
    public void longPressOnThePageCreatesACommentThere() throws Exception {
        // a viewer left open by an earlier test (never detached) leaves its undo history
        UndoRedoManager.getInstance().clearHistory();
        PagesTestSupport.putFile();
        PagerActivity viewer = PagesTestSupport.openViewer();
        idle();
        PagerFragment pages = (PagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        View pageView = pages.getPrimaryFragment().getPageContainer();

        // held at (540, 960) of the view: the 400 x 400 page shows 1080 wide from y 420, so (200, 200) of the page
        long t = SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 960, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 540, 960, 0));
        idle();

        AlertDialog dialog = (AlertDialog) pages.getChildFragmentManager().findFragmentByTag("position_comment_dlg");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Look here");
        Tap.tap(((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();

        String created = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"CREATE_PAGE_COMMENT\"")) {
                created = request;
            }
        }
        assertTrue(String.valueOf(created), created != null && created.contains("\"item_id\":\"P1\"")
                && created.contains("\"text\":\"Look here\"") && created.contains("\"index_x\":200")
                && created.contains("\"index_y\":200"));
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
