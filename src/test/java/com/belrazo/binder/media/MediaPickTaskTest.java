package com.belrazo.binder.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.belrazo.binder.location.PlaceData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A picked location comes back as its snapshot image carrying the place as a geo_location extra;
 * a recording whose file is gone comes back untouched as a recording result.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTaskTest {

    @Test
    public void pickedLocationCarriesThePlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File snapshot = new File(app.getCacheDir(), "map.png");
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlaceData place = new PlaceData();
        place.setName("Harbour Office");
        place.setAddress("1 Quay Street");
        place.setLatitude(51.5);
        place.setLongitude(-0.25);
        place.setImagePath(snapshot.getPath());

        Message msg = Message.obtain();
        msg.arg1 = 8;
        msg.obj = new MediaPickTask.ImageInfo();
        Bundle data = new Bundle();
        data.putParcelable("data", new Intent().putExtra("place", place));
        msg.setData(data);

        Message result = new MediaPickTask(app).doInBackground(msg);
        assertEquals(1012, result.what);
        assertSame(msg.obj, result.obj);
        MediaPickTask.ImageInfo info = (MediaPickTask.ImageInfo) result.obj;
        assertEquals(snapshot.getPath(), info.path);
        JSONObject geo = new JSONObject(info.extras.get("geo_location"));
        assertEquals("Harbour Office", geo.getString("title"));
        assertEquals("1 Quay Street", geo.getString("address"));
        assertEquals("51.5", geo.getJSONObject("location").getString("lat"));
        assertEquals("-0.25", geo.getJSONObject("location").getString("lng"));
    }

    @Test
    public void recordingWithoutItsFileComesBackUntouched() {
        MediaPickTask.VideoInfo recording = new MediaPickTask.VideoInfo();
        recording.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4").getPath();
        Message msg = Message.obtain();
        msg.arg1 = 3;
        msg.obj = recording;

        Message result = new MediaPickTask(RuntimeEnvironment.getApplication()).doInBackground(msg);
        assertEquals(1013, result.what);
        assertEquals(3, result.arg1);
        assertSame(recording, result.obj);
        assertNull(recording.thumbnailPath);
        assertEquals(0L, recording.length);
    }
}
