package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The viewer's page title opens the pages of the file on show; the page picked there closes that
 * screen and shows in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PageGroupTest {

    @Test
    public void pagePickedFromTheFilesPagesShowsInTheViewer() throws Exception {
        PagesTestSupport.putFile();
        String b = ChatTestSupport.BOARD_ID;
        ShadowMxBinderSdkCoreWrapper.putList(b, "pages", new JSONArray()
                .put(new JSONObject().put("id", "P1")).put(new JSONObject().put("id", "P2")));
        for (String page : new String[]{"P1", "P2"}) {
            ShadowMxBinderSdkCoreWrapper.putProperty(b, page, "file", "F1");
            ShadowMxBinderSdkCoreWrapper.putProperty(b, page, "page_type", 0);
        }
        PagerActivity viewer = PagesTestSupport.openViewer();
        idle();
        PagesTestSupport.tapPage(viewer);
        Tap.tap(viewer.findViewById(R.id.txt_page_title));
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PageGroupFragment.class.getName(), intent.getStringExtra("primary_fragment_clazz"));

        MXStackActivity pages = PagesTestSupport.open(MXStackActivity.class, intent);
        RecyclerView list = pages.findViewById(R.id.multi_pages_container);
        assertEquals(2, list.getAdapter().getItemCount());
        Tap.tap(list.findViewHolderForAdapterPosition(1).itemView);
        idle();
        assertTrue(pages.isFinishing());

        PagerFragment shown = (PagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
        assertEquals("P2", shown.getCurrentPage().getId());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
