package com.belrazo.binder.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.testing.Tap;
import com.google.android.cameraview.CameraView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Scanning: the scanner opens on the camera, a shutter press adds the camera's picture as a page
 * and goes back to the page list, "add page" opens the camera for the next one, and Send writes the pages into a PDF; leaving
 * with scanned pages asks first, and only "Leave" leaves; the flash mode picked goes to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScanTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The scanner, opened from the chat's attach panel (the user allows the camera). */
    private DocScanActivity openScanner() throws Exception {
        ChatTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        Tap.tap(chat.getView().findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        ChatTestSupport.tapAttachEntry(chat.getView(), 10);
        Intent intent = shadowOf(chat.getActivity()).getNextStartedActivityForResult().intent;
        DocScanActivity activity = PagesTestSupport.open(DocScanActivity.class, intent);
        idle();
        // with no pages yet the scanner opens on the camera
        assertTrue(activity.findViewById(R.id.scan_doc_shutter) != null);
        return activity;
    }

    /** The scanner opened, with one page shot. */
    private DocScanActivity scanOnePage() throws Exception {
        DocScanActivity activity = openScanner();
        Tap.tap(activity.findViewById(R.id.scan_doc_shutter));
        idle();
        return activity;
    }

    @Test
    public void theFlashModePickedGoesToTheCamera() throws Exception {
        DocScanActivity activity = openScanner();
        // the flash button opens its modes; On is taken and the modes close
        Tap.tap(activity.findViewById(R.id.scan_flash_image));
        Tap.tap(activity.findViewById(R.id.scan_flash_on));
        assertFalse(activity.findViewById(R.id.scan_flash_options).isShown());
        assertEquals(1, ((CameraView) activity.findViewById(R.id.scan_doc_body)).getFlash());
    }

    @Test
    public void shutterAddsTheCamerasPictureAsAPageAndSendWritesThePdf() throws Exception {
        DocScanActivity activity = scanOnePage();
        // back on the page list, holding the one page
        ViewPager pages = activity.findViewById(R.id.manage_doc_page);
        assertEquals(1, pages.getAdapter().getCount());

        // "add page" opens the camera again; its picture is the second page
        Tap.tap(activity.findViewById(R.id.manage_doc_scan));
        idle();
        Tap.tap(activity.findViewById(R.id.scan_doc_shutter));
        idle();
        pages = activity.findViewById(R.id.manage_doc_page);
        assertEquals(2, pages.getAdapter().getCount());

        // Send writes the pages into a PDF and hands its path back
        Tap.tap(activity.findViewById(R.id.manage_doc_title_bar).findViewById(R.id.btn_right_text));
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File pdf = new File(shadowOf(activity).getResultIntent().getStringExtra(DocScanActivity.EXTRA_FILE_NAME));
        String written = new String(Files.readAllBytes(pdf.toPath()), "US-ASCII");
        assertTrue(written.startsWith("%PDF-"));
        assertTrue(written.contains("/Count 2 "));
    }

    private static void click(AlertDialog dialog, int label) {
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) dialog.getDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = alert.getButton(which);
            if (button.getText().toString().equals(alert.getContext().getString(label))) {
                Tap.tap(button);
                return;
            }
        }
        throw new AssertionError("no button " + alert.getContext().getString(label));
    }

    @Test
    public void leavingWithScannedPagesAsksAndOnlyLeaveLeaves() throws Exception {
        DocScanActivity activity = scanOnePage();
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("DocScanActivity");
        click(dialog, R.string.Stay);
        idle();
        assertFalse("Stay left the scanner", activity.isFinishing());

        activity.onBackPressed();
        idle();
        dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("DocScanActivity");
        click(dialog, R.string.Leave);
        idle();
        assertTrue(activity.isFinishing());
    }
}
