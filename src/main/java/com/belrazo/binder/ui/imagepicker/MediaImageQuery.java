/*
 * Queries the media store's external images for their id and file path, newest date taken first;
 * the resolver may return null, and the caller owns the cursor.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaImageQuery {
    public static Cursor queryImages(Context context) {
        final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
    }
}
