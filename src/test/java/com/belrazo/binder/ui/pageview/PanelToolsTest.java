package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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
 * The viewer's annotate button opens the tools: each tool tapped draws on the page (rectangle,
 * arrow, highlight, pen), the eraser rubs out, the text tool's editor writes, each saved through
 * the core, and the undo button takes the last one back.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelToolsTest {

    @Test
    public void eachToolDrawsItsShapeAndUndoTakesItBack() throws Exception {
        PagesTestSupport.putFile();
        UndoRedoManager.getInstance().clearHistory();
        PagerActivity viewer = PagesTestSupport.openViewer();
        idle();
        PagesTestSupport.tapPage(viewer);
        Tap.tap(viewer.findViewById(R.id.page_annotation));
        idle();
        View pageView = ((PagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary"))
                .getPrimaryFragment().getPageContainer();

        int[] tools = {R.id.annotation_rectangle, R.id.annotation_arrow, R.id.annotation_highlight, R.id.annotation_draw};
        for (int i = 0; i < tools.length; i++) {
            if (i > 0) {
                // the list hid after the last pick: the selected tool opens it again
                Tap.tap(viewer.findViewById(R.id.page_detail_selected_tool));
                idle();
            }
            Tap.tap(viewer.findViewById(tools[i]));
            idle();
            drag(pageView, 100, 720 + 40 * i, 200, 760 + 40 * i);
            idle();
        }
        List<String> saved = sent("CREATE_PAGE_ELEMENT");
        assertEquals(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), 4, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("<rect "));
        assertTrue(saved.get(1), saved.get(1).contains("\"type\":10"));
        assertTrue(saved.get(2), saved.get(2).contains("stroke-opacity:0.49"));
        assertTrue(saved.get(3), saved.get(3).contains("<path ") && saved.get(3).contains("stroke-opacity:1.0"));

        // the eraser rubs out the pen's stroke
        Tap.tap(viewer.findViewById(R.id.page_detail_selected_tool));
        idle();
        Tap.tap(viewer.findViewById(R.id.annotation_eraser));
        idle();
        drag(pageView, 100, 840, 200, 880);
        idle();
        assertEquals(1, sent("DELETE_PAGE_ELEMENT").size());

        // the text tool's editor opens where the page is tapped; Done on the keyboard saves it
        Tap.tap(viewer.findViewById(R.id.page_detail_selected_tool));
        idle();
        Tap.tap(viewer.findViewById(R.id.annotation_text));
        idle();
        PagesTestSupport.tap(pageView, 150, 930);
        idle();
        // the keyboard types into the editor that took the focus (it is made with no id)
        View focused = viewer.getWindow().getDecorView().findFocus();
        assertTrue(String.valueOf(focused), focused instanceof EditText);
        Tap.assertShows(focused);
        EditText editor = (EditText) focused;
        editor.setText("Hello");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        saved = sent("CREATE_PAGE_ELEMENT");
        assertEquals(5, saved.size());
        assertTrue(saved.get(4), saved.get(4).contains("<textArea ") && saved.get(4).contains("Hello"));

        // undo takes the text back off the page; redo is offered
        View undo = viewer.findViewById(R.id.page_detail_undo);
        assertTrue(undo.isEnabled());
        Tap.tap(undo);
        idle();
        List<String> deleted = sent("DELETE_PAGE_ELEMENT");
        assertEquals(2, deleted.size());
        assertTrue(viewer.findViewById(R.id.page_detail_redo).isEnabled());
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static List<String> sent(String type) {
        List<String> found = new ArrayList<>();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"" + type + "\"")) {
                found.add(request);
            }
        }
        return found;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
