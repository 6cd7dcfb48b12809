package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.widget.TextAnnotationEditor;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * A text typed with the Text tool and tapped: the select menu's Edit opens its editor where it
     * was typed, with its words, and the changed words go out at the text's first x and y.
     */
    @Test
    public void editOnATappedTextOpensItsEditorAndSavesTheNewWordsInPlace() throws Exception {
        PagesTestSupport.putFile();
        UndoRedoManager.getInstance().clearHistory();
        PagerActivity activity = PagesTestSupport.openViewer();
        Tap.tap(activity.findViewById(R.id.page_annotation));
        idle();
        Tap.tap(activity.findViewById(R.id.annotation_text));
        idle();
        View pageView = ((PagerFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary"))
                .getPrimaryFragment().getPageContainer();
        PagesTestSupport.tap(pageView, 300, 900);
        idle();
        int[] typedAt = new int[2];
        editor(activity).getLocationOnScreen(typedAt);
        type(editor(activity), 0, "Gate code 4411");
        String created = new JSONObject(saved().get(0)).getJSONObject("data").getString("svg_tag");

        // a tap on the text shows the select menu; its Edit opens the editor over the text
        PagesTestSupport.tap(pageView, 320, 910);
        idle();
        Tap.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnEdit));
        idle();
        EditText editor = editor(activity);
        int[] at = new int[2];
        editor.getLocationOnScreen(at);
        assertEquals("Gate code 4411", editor.getText().toString());
        // where it was typed, but for the page's whole units
        assertTrue(at[0] + "," + at[1] + " typed at " + typedAt[0] + "," + typedAt[1],
                Math.abs(at[0] - typedAt[0]) <= 5 && Math.abs(at[1] - typedAt[1]) <= 5);
        type(editor, 10, "5522");
        String svg = SdkRule.last("UPDATE_PAGE_ELEMENT").getJSONObject("data").getString("svg_tag");
        // the same x and y as the text went out with first
        assertTrue(created + " became " + svg, svg.startsWith(created.substring(0, created.indexOf(" width=")))
                && svg.endsWith(">Gate code 5522</textArea>"));
    }

    /** The text editor that took the focus, shown. */
    private static EditText editor(PagerActivity activity) {
        View focused = activity.getWindow().getDecorView().findFocus();
        assertTrue(String.valueOf(focused), focused instanceof TextAnnotationEditor);
        Tap.assertShows(focused);
        return (EditText) focused;
    }

    /** The keyboard types the words over the editor's text from this place on, then Done. */
    private static void type(EditText editor, int from, String words) throws InterruptedException {
        InputConnection keyboard = editor.onCreateInputConnection(new EditorInfo());
        keyboard.setSelection(from, editor.length());
        keyboard.commitText(words, 1);
        keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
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
