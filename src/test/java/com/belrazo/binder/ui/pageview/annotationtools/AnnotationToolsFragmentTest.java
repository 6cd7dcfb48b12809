package com.belrazo.binder.ui.pageview.annotationtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The viewer's tool list's More, in a file opened from the chat's Files tab, opens the annotation
 * tools screen with the default tools; tapping a row's switch or the row switches it off, Done saves the tools still on,
 * closes the screen and the viewer's tool list leaves that tool out.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationToolsFragmentTest {

    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void switchingAToolOffFromTheViewersMoreSavesTheRest() throws Exception {
        ChatTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "name", "plan.pdf");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "is_server_file", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "P1", "page_type", 0);
        PagerActivity viewer = PagesTestSupport.openFromFiles("plan.pdf");
        Tap.tap(viewer.findViewById(R.id.page_annotation));
        idle();
        Tap.tap(viewer.findViewById(R.id.annotation_more));
        Intent tools = shadowOf(viewer).getNextStartedActivity();
        assertEquals(AnnotationToolsFragment.class.getName(), tools.getStringExtra("primary_fragment_clazz"));

        MXStackActivity activity = PagesTestSupport.open(MXStackActivity.class, tools);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        // switch the text tool (type 1, second row) off by its switch, the rectangle (third row) by its row
        Tap.tap(list.getChildAt(1).findViewById(R.id.switch_app_state));
        FilesTestSupport.tapItem(list, 2);
        Tap.tap(activity.findViewById(R.id.btn_right_text));
        idle();

        // the viewer's tool list drops the text tool and the rectangle and keeps the rest
        assertFalse(viewer.findViewById(R.id.annotation_text).isShown());
        assertFalse(viewer.findViewById(R.id.annotation_rectangle).isShown());
        assertTrue(viewer.findViewById(R.id.annotation_draw).isShown());
        assertTrue(activity.isFinishing());
    }
}
