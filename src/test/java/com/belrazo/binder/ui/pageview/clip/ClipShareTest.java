package com.belrazo.binder.ui.pageview.clip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A recorded page clip: the preview reads its length and a frame from the media stand-in, Share
 * uploads it into the binder with its thumbnail and closes; Discard deletes the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipShareTest {

    private File clip;

    @After
    public void tearDown() {
        ShadowMediaMetadataRetriever.reset();
    }

    private MXStackActivity openRecordedClip() throws Exception {
        clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 500000, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

        IdTitlePair binder = new IdTitlePair();
        binder.setId("B1");
        Bundle args = new Bundle();
        args.putString("path", clip.getPath());
        args.putString("recordName", "Page clip");
        args.putLong("duration", 1000);
        args.putParcelable("entity", Parcels.wrap(binder));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", ClipShareFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        return PagesTestSupport.open(MXStackActivity.class, intent);
    }

    @Test
    public void shareUploadsTheClipWithItsThumbnail() throws Exception {
        MXStackActivity activity = openRecordedClip();
        activity.findViewById(R.id.clip_share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String upload = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("CREATE_FILE")) {
                upload = request;
            }
        }
        String sent = String.valueOf(upload).replace("\\/", "/");
        assertTrue(sent, sent.contains("\"object_id\":\"B1\"") && sent.contains("\"type\":\"note\"")
                && sent.contains("\"path\":\"" + clip.getPath() + "\"") && sent.contains("\"media_length\":3000")
                && sent.contains("\"width\":640") && sent.contains("thumbnail.jpg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardDeletesTheRecording() throws Exception {
        MXStackActivity activity = openRecordedClip();
        activity.findViewById(R.id.clip_discard_button).performClick();

        assertFalse(clip.exists());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("CREATE_FILE"));
    }
}
