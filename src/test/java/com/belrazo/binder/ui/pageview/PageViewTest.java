package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Opening a page of a binder starts the page viewer, which subscribes to the binder's files.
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
        // the viewer asks the core for the binder's files to page through; its pager fills only
        // from BinderContentService.fetchEntities' ItemUpdateCallback.onItem (handleFilesResponse),
        // a push the core's stand-in never sends, so the pager stays empty here
        boolean subscribed = false;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            subscribed |= request.contains("\"object_id\":\"B1\"") && request.contains("\"property\":\"files\"")
                    && request.contains("\"is_subscribe\":true");
        }
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString(), subscribed);
        assertFalse(activity.isFinishing());
    }
}
