package com.belrazo.binder.fileopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Sharing a file: the share options offer "Open in" only for a file that can be downloaded, and
 * choosing it copies the file out and hands it to the system's app chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    @After
    public void tearDown() {
        ShareController.getInstance().release();
        ShareController.getInstance().setTarget(null);
    }

    @Test
    public void openInCopiesTheFileAndOffersItToOtherApps() throws Exception {
        File content = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloaded.bin");
        try (FileOutputStream out = new FileOutputStream(content)) {
            out.write("minutes".getBytes("UTF-8"));
        }
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "R1", "content_path", content.getPath());
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "R1", "resource_file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "name", "minutes.txt");
        BinderFileResource resource = new BinderFileResource();
        resource.setObjectId("B1");
        resource.setEntityId("R1");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareController controller = ShareController.getInstance();
        controller.setActivity(activity);
        controller.setTarget(resource);

        controller.showShareOptions(false, false, null, 0);
        assertNull(ShadowDialog.getLatestDialog());

        controller.showShareOptions(true, false, null, 0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = options.getListView();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));

        Intent chooser = null;
        for (int i = 0; i < 40 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File copy = new File(BinderSdkController.getStorageDir(), "minutes.txt");
        assertTrue(copy.exists());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("minutes.txt"));
    }
}
