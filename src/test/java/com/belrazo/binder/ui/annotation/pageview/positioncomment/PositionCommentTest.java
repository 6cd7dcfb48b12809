package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.comment.PositionCommentFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagerFragment;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Comments placed at a position on a page: the viewer shows each one as a marker at its point on
 * the page, and a tap on a marker (another member's, or my own that did not move) opens that
 * comment's flow in the half-height detail over the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionCommentTest {

    private static final String BOARD_ID = ChatTestSupport.BOARD_ID;

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @Test
    public void markersSitAtTheirPointsAndATapOpensTheComment() throws Exception {
        PagesTestSupport.putFile();
        // another member's comment at (100, 50) of the page, and one of mine
        ShadowMxBinderSdkCoreWrapper.putList(BOARD_ID, "P1", "page_position_comments",
                new JSONArray().put(new JSONObject().put("id", "C1")).put(new JSONObject().put("id", "C2")));
        comment("C1", 100, 50, "M1");
        comment("C2", 300, 300, "M2");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "M2", "is_myself", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "C1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "FL1", "base_object_type", 30);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "C2", "flow", "FL2");
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, "FL2", "base_object_type", 30);
        PagerActivity viewer = PagesTestSupport.openViewer();
        idle();
        PagerFragment pages = (PagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        PositionCommentLayout markers = (PositionCommentLayout) find(pages.getPrimaryFragment().getPageContainer(),
                PositionCommentLayout.class);

        assertEquals(2, markers.getChildCount());
        // the 400 x 400 page shows 1080 wide from y 420: (100, 50) is at (270, 555), the marker centred on it
        int half = DensityUtils.dpToPx(viewer, 40) / 2;
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) markers.getChildAt(0).getLayoutParams();
        assertEquals(270 - half, at.leftMargin);
        assertEquals(555 - half, at.topMargin);

        // a tap on another member's marker (a click) opens its comment over the page
        tap(markers.getChildAt(0));
        assertOpened(viewer, "C1");
        // my own marker (it can be dragged) opens its comment on a tap that did not move
        tap(markers.getChildAt(1));
        assertOpened(viewer, "C2");
    }

    private static void assertOpened(Activity viewer, String commentId) {
        String fetched = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"GET_FLOW_FROM_ITEMOBJECT\"")) {
                fetched = request;
            }
        }
        assertTrue(String.valueOf(fetched), fetched != null && fetched.contains("\"item_id\":\"" + commentId + "\""));
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HalfFlowDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PositionCommentFragment.class.getName(), opened.getStringExtra("primary_fragment_clazz"));
    }

    private static void comment(String id, int x, int y, String actor) {
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "x", x);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "y", y);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "position_comment_index", 1);
        ShadowMxBinderSdkCoreWrapper.putProperty(BOARD_ID, id, "actor", actor);
    }

    private static void tap(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
