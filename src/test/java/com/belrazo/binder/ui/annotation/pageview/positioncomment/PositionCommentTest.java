package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comments placed at a position on a page: each one shows as a marker at its point on screen, and
 * tapping another member's marker opens that comment through the page control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk"})
public class PositionCommentTest {

    private final List<Object> opened = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() {
        SdkHolder.getSdk().cleanup();
    }

    private CommentPosition comment(String id, int x, int y, String actorId, boolean mine) {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", id, "x", (long) x);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", id, "y", (long) y);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", id, "position_comment_index", 1L);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", id, "actor", actorId);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", actorId, "is_myself", mine);
        CommentPosition position = new CommentPosition();
        position.setObjectId("B1");
        position.setEntityId(id);
        return position;
    }

    private PositionCommentLayout layout(Activity activity, boolean preview) {
        PositionCommentLayout layout = new PositionCommentLayout(activity);
        layout.setPageControl((PageControl) Proxy.newProxyInstance(PageControl.class.getClassLoader(),
                new Class<?>[]{PageControl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) {
                        opened.add(args[0]);
                    }
                    return null;
                }));
        layout.setPreviewMode(preview);
        Matrix scale = new Matrix();
        scale.setScale(2f, 2f);
        layout.transformBounds(scale);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    @Test
    public void markersSitAtTheirPointsAndOpenOtherMembersComments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int half = DensityUtils.dpToPx(activity, 40) / 2;
        CommentPosition theirs = comment("C1", 100, 50, "M1", false);
        CommentPosition mine = comment("C2", 30, 40, "M2", true);

        PositionCommentLayout layout = layout(activity, false);
        layout.showPositionComments(Arrays.asList(theirs, mine));
        assertEquals(2, layout.getChildCount());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        // Page point (100, 50) at scale 2, centred on the marker.
        assertEquals(200 - half, lp.leftMargin);
        assertEquals(100 - half, lp.topMargin);

        assertTrue(layout.getChildAt(0).performClick());
        assertEquals(1, opened.size());
        assertSame(theirs, opened.get(0));
        // My own marker is dragged, not opened.
        View own = layout.getChildAt(1);
        assertFalse(own.performClick());
        assertEquals(1, opened.size());

        // In preview mode nobody's marker opens.
        PositionCommentLayout preview = layout(activity, true);
        preview.showPositionComments(Arrays.asList(theirs));
        assertFalse(preview.getChildAt(0).performClick());
        assertEquals(1, opened.size());
    }
}
