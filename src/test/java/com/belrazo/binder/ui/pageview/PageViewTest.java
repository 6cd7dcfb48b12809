package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.c.q.signature.ImagePageContainer;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileDetailsFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        PagesTestSupport.putFile();
        PagerActivity activity = PagesTestSupport.openViewer();
        // the Files tab subscribed to the binder's files, and the viewer does too
        int subscribed = 0;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            subscribed += request.contains("\"object_id\":\"" + ChatTestSupport.BOARD_ID + "\"")
                    && request.contains("\"property\":\"files\"") && request.contains("\"is_subscribe\":true") ? 1 : 0;
        }
        assertEquals(ShadowMxBinderSdkCoreWrapper.getRequests().toString(), 2, subscribed);
        // the binder's one file is paged, its image page in the image container
        BinderPager pager = (BinderPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(find(pager, ImagePageContainer.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void commentsButtonOpensTheFilesFlowOverTheViewer() throws Exception {
        PagesTestSupport.putFile();
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "F1", "flow", "FL1");
        ShadowMxBinderSdkCoreWrapper.putProperty(ChatTestSupport.BOARD_ID, "FL1", "base_object_type", 70);
        PagerActivity viewer = PagesTestSupport.openViewer();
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
