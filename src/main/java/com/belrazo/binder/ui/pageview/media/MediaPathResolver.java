/*
 * Turns a content Uri into a file path by reading the MediaStore DATA column. It reads the column
 * directly from the Uri or, for document Uris, looks it up by image id in external images.
 */
package com.belrazo.binder.ui.pageview.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class MediaPathResolver {
    @SuppressLint("NewApi")
    public static String getDataColumn(Context context, Uri uri) {
        // Returns the first row's DATA value, or null when the loader yields no cursor or no rows;
        // loadInBackground runs the query on the calling thread.
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        String str = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                str = cursor.getString(column_index);
            }
        }
        return str;
    }

    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        // A Uri whose string contains "documents" is treated as a document Uri, and an empty
        // string is returned when its lookup finds no row.
        String src = "";
        if (String.valueOf(uri).contains("documents")) {
            // the document id has the form "<type>:<id>"
            String imageID = DocumentsContract.getDocumentId(uri);
            // For a document id of image:42, the second part, 42, becomes the _ID argument of the
            // query.
            imageID = imageID.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { imageID }, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                src = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            src = MediaPathResolver.getDataColumn(context, uri);
        }
        return src;
    }
}
