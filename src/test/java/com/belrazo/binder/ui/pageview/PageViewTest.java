package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.c.q.signature.ImagePageContainer;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileDetailsFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Opening a page of a binder starts the page viewer, which subscribes to the binder's files and
 * shows each file's first page in the view its page type asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @Test
    public void openedPageStartsTheViewerOnTheBindersFiles() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        ShadowMxBinderSdkCoreWrapper.putList("B1", "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "page_type", 0);
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        Page2 page = new Page2();
        page.setObjectId("B1");
        page.setEntityId("P1");

        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.navigateToPageView2(files, binder, page);
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());

        PagerActivity activity = PagesTestSupport.open(PagerActivity.class, intent);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        boolean subscribed = false;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            subscribed |= request.contains("\"object_id\":\"B1\"") && request.contains("\"property\":\"files\"")
                    && request.contains("\"is_subscribe\":true");
        }
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString(), subscribed);
        // the binder's one file is paged, its image page in the image container
        BinderPager pager = (BinderPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(find(pager, ImagePageContainer.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void commentsButtonOpensTheFilesFlowOverTheViewer() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("B1", "files", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "first_page", "P1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "page_type", 0);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "FL1", "base_object_type", 70);
        PagerActivity viewer = PagesTestSupport.openViewer();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        Tap.tap(viewer.findViewById(R.id.page_comments));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        // the file's comments open in the half-height flow detail, the page still in sight above
        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HalfFlowDetailActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(FileDetailsFragment.class.getName(), comments.getStringExtra("primary_fragment_clazz"));
        assertTrue(comments.getBundleExtra("primary_fragment_args").getBoolean("arg_flow_show_is_half"));
        HalfFlowDetailActivity detail = PagesTestSupport.open(HalfFlowDetailActivity.class, comments);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.blank_space).getVisibility());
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
}
