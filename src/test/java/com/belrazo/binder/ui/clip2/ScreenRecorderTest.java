package com.belrazo.binder.ui.clip2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * A clip of the pages, from the viewer's record button (ClipShareTest's from a binder's clip): the screen capture is
 * asked for and the record service bound; refused, no clip is recorded (ClipShareTest records an allowed one).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    private PagerActivity viewer;
    private ShadowActivity.IntentForResult capture;

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void bindRecordService() {
        // the platform binds the app's record service when asked
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(null));
    }

    private void assertCaptureAsked() {
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        capture = shadowOf(viewer).getNextStartedActivityForResult();
        Intent asked = ((MediaProjectionManager) viewer.getSystemService(Activity.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertEquals(asked.getComponent(), capture.intent.getComponent());
    }

    /** The file F1 opened from the chat's Files tab; its record button tapped. */
    private void record() throws Exception {
        PagesTestSupport.putFile();
        bindRecordService();
        viewer = PagesTestSupport.openViewer();
        Tap.tap(viewer.findViewById(R.id.page_record));
        idle();
        assertCaptureAsked();
    }

    @Test
    public void refusedCaptureRecordsNothing() throws Exception {
        record();
        shadowOf(viewer).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        ViewFlipper toolbar = viewer.findViewById(R.id.page_detail_main_toolbar);
        assertEquals(0, toolbar.getDisplayedChild());
        // the record service is let go
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
