package com.belrazo.binder.ui.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.common.framework.R;

import com.belrazo.testing.Tap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The picker lists the device's images once storage may be read, toggles a selection per tap and
 * returns the chosen paths with the original-size choice; cancel returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiImagePickerActivityTest {

    /** The device's image store with two images, read like the device's through a database cursor. */
    public static class ImagesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteDatabase images = SQLiteDatabase.create(null);
            images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
            images.execSQL("INSERT INTO images VALUES (?, ?), (?, ?)", new Object[]{1L, "/sdcard/DCIM/a.jpg", 2L, "/sdcard/DCIM/b.jpg"});
            return images.rawQuery("SELECT " + MediaStore.Images.Media._ID + ", " + MediaStore.Images.Media.DATA + " FROM images", null);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static GridView loadedGrid(Activity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gridView);
        // The images are queried off the main thread.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    @Test
    public void chosenImagesComeBackWithTheOriginalSizeChoice() throws Exception {
        ActivityController<MultiImagePickerActivity> controller =
                Robolectric.buildActivity(MultiImagePickerActivity.class).setup();
        MultiImagePickerActivity activity = controller.get();
        GridView grid = loadedGrid(activity);
        assertNotNull(grid.getAdapter());
        assertEquals(2, grid.getAdapter().getCount());

        // Nothing chosen: OK keeps the picker open.
        Tap.tap(activity.findViewById(R.id.buttonOk));
        assertFalse(activity.isFinishing());

        grid.performItemClick(null, 0, 1L);
        grid.performItemClick(null, 1, 2L);
        grid.performItemClick(null, 1, 2L);
        ((CheckBox) activity.findViewById(R.id.chk_original_size)).setChecked(true);
        Tap.tap(activity.findViewById(R.id.buttonOk));

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PickerResult result = new PickerResult(shadow.getResultIntent());
        ArrayList<String> paths = result.getPathList();
        assertEquals(1, paths.size());
        assertEquals("/sdcard/DCIM/a.jpg", paths.get(0));
        assertTrue(result.isOriginalSize());
    }

    /** The grid the picker shows again after the device turns still reads the images it lists. */
    @Test
    public void imagesStillPickableAfterTheDeviceTurns() throws Exception {
        ActivityController<MultiImagePickerActivity> controller =
                Robolectric.buildActivity(MultiImagePickerActivity.class).setup();
        loadedGrid(controller.get());
        controller.recreate();
        MultiImagePickerActivity activity = controller.get();
        GridView grid = loadedGrid(activity);
        grid.performItemClick(null, 1, 2L);
        Tap.tap(activity.findViewById(R.id.buttonOk));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/DCIM/b.jpg", new PickerResult(shadowOf(activity).getResultIntent()).getPathList().get(0));
    }

    @Test
    public void cancelReturnsNoImages() throws Exception {
        MultiImagePickerActivity activity = Robolectric.buildActivity(MultiImagePickerActivity.class).setup().get();
        loadedGrid(activity);
        Tap.tap(activity.findViewById(R.id.buttonCancel));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
