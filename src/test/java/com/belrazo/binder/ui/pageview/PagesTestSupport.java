package com.belrazo.binder.ui.pageview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.common.NavigationHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts a screen of the pages part from the intent the program built for it. */
public final class PagesTestSupport {

    private PagesTestSupport() {
    }

    /** A tap in the middle of the page on show: the viewer's controls that hid show again. */
    public static void tapPage(Activity viewer) {
        android.view.View pager = viewer.findViewById(com.belrazo.common.framework.R.id.pager);
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 900, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 540, 900, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Opens the viewer on page P1 of binder B1 as a conversation's page does. */
    public static PagerActivity openViewer() {
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        Page2 page = new Page2();
        page.setObjectId("B1");
        page.setEntityId("P1");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.navigateToPageView2(chat, binder, page);
        return open(PagerActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
