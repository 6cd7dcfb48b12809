package com.belrazo.binder.ui.chat;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPullScratchNativeTest extends ChatPullScratchTest {
    @Test public void nativeTraversals() throws Exception {
        ChatFragment chat = openIt();
        SwipeRefreshLayout refresh = releaseIt(chat);
        View decor = chat.getActivity().getWindow().getDecorView();
        ShadowView.setUseRealDrawTraversals(true);
        try {
            System.out.println("SCRATCH trav t0=" + decor.getDrawingTime());
            decor.invalidate();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
                System.out.println("SCRATCH trav i=" + i + " t=" + decor.getDrawingTime() + " refreshing=" + refresh.isRefreshing());
            }
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
        ChatTestSupport.idle(300);
        reportIt("nativeTraversals", refresh);
    }

    @Test public void nativeScreenshot() throws Exception {
        ChatFragment chat = openIt();
        ShadowView.setUseRealViewAnimations(true);
        SwipeRefreshLayout refresh = releaseIt(chat);
        System.out.println("SCRATCH shot0=" + InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        System.out.println("SCRATCH shot1=" + InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot());
        ChatTestSupport.idle(300);
        reportIt("nativeScreenshot", refresh);
    }
}
