package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AnnotatePresentedFileTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    /**
     * A picture presented from the Share menu goes up into the meet's board and is shown; once its tools have hidden,
     * a tap on the page, Annotate, the pen, a colour and a size from its swatch, a stroke on its page. The stroke is
     * saved on the meet's shared page in that colour and size.
     */
    @Test
    public void aStrokeDrawnWithThePenOnAPresentedFileIsSavedOnTheMeetsPage() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeetTestSupport.tapShare(activity, "Files");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Plan.png");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", file);
        int picked = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // the page shows with its panel, which hides its tools two seconds later
        MeetTestSupport.idle(3000);
        // the file goes up into the meet's board and its page is presented from there
        String presented = ShadowMxBinderSdkCoreWrapper.getRequests()
                .subList(picked, ShadowMxBinderSdkCoreWrapper.getRequests().size()).toString();
        assertTrue(presented, presented.contains("{\"type\":\"UPLOAD_ORIGINAL_FILE\"") && presented.contains("Plan.png")
                && presented.contains("\"object_id\":\"" + MeetTestSupport.MEET_BOARD + "\"") && presented.contains("{\"type\":\"SWITCH_PAGE\""));
        LiveShareViewFragment presenting = null;
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment shown : screen.getChildFragmentManager().getFragments()) {
                if (shown instanceof LiveShareViewFragment) {
                    presenting = (LiveShareViewFragment) shown;
                }
            }
        }
        assertNotNull(presenting);

        View page = ((ShareFragment) presenting.getChildFragmentManager().findFragmentById(R.id.fl_pager_holder))
                .getCurrentFragment().getPageContainer();
        // a tap on the page brings the tools back
        long tap = SystemClock.uptimeMillis();
        View share = presenting.getView().findViewById(R.id.fl_pager_holder);
        share.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, share.getWidth() / 2, share.getHeight() / 2, 0));
        share.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, share.getWidth() / 2, share.getHeight() / 2, 0));
        MeetTestSupport.idle(500);
        Tap.tap(presenting.getView().findViewById(R.id.page_annotation));
        MeetTestSupport.idle(500);
        Tap.tap(presenting.getView().findViewById(R.id.annotation_draw));
        MeetTestSupport.idle(500);
        // the pen's swatch opens the palette and the size bar: red, size 8
        Tap.tap(presenting.getView().findViewById(R.id.page_detail_selected_color));
        MeetTestSupport.idle(500);
        ((SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.seek_stroke_size)).setProgress(7);
        Tap.tap(presenting.getView().findViewById(R.id.page_detail_color_3));
        MeetTestSupport.idle(500);
        // the 400 x 400 page fills the share area's height, centred: the stroke lies on the page
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2 - 40, 40, 0));
        for (int i = 1; i <= 8; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, page.getWidth() / 2 - 40 + i * 10, 40 + i * 10, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, page.getWidth() / 2 + 40, 120, 0));
        MeetTestSupport.idle(1000);

        String saved = null;
        for (String sent : ShadowMxBinderSdkCoreWrapper.getRequests().subList(before, ShadowMxBinderSdkCoreWrapper.getRequests().size())) {
            saved = sent.contains("\"type\":\"CREATE_PAGE_ELEMENT\"") ? sent : saved;
        }
        assertNotNull(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), saved);
        assertTrue(saved, saved.contains("\"object_id\":\"" + MeetTestSupport.MEET_BOARD + "\"")
                && saved.contains("\"item_id\":\"" + LiveMeetManager.getInstance().getCurrentPage().getId() + "\"")
                && saved.contains("<path d="));
        // size 8 on the 400 px page shown as tall as the share area is 8 * 400 / its height on the page
        assertTrue(saved, saved.contains("stroke:rgb(255,0,0);")
                && saved.contains("stroke-width:" + (int) (8 * 400f / page.getHeight()) + ";"));
    }
}
