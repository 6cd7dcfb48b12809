package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.util.Log;

public class MediaPicker {
    private final static String TAG = "c0";

    /**
     * Unlike openVideoPicker, a null fragment is not checked for here and throws a
     * NullPointerException.
     */
    public static void openImagePicker(Fragment fragment, int requestCode, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_LOCAL_ONLY limits the picker to content already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        fragment.startActivityForResult(intent, requestCode);

    }

    /**
     * Picks files of any type from the device's documents.
     */
    public static void openFilePicker(Fragment fragment, int requestCode, boolean allowMultiple) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openVideoPicker(Fragment fragment, int requestCode, boolean allowMultiple) {
        if (fragment == null) {
                return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Saving a bitmap to the Camera/Album directory is not supported; always throws.
     * @param context       the context to access files
     * @param bitmap        the image bitmap to be saved
     * @param fileTitle     the image file title
     */
    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String fileTitle) {
        throw new UnsupportedOperationException("<Save to Album> not supported!");
    }

    /**
     * Saving a file to the Camera/Album directory is not supported; always throws.
     * @param context   the context of app.
     * @param filePath  the file path to be saved.
     */
    public static void saveFileToAlbum(Context context, String filePath) {
        throw new UnsupportedOperationException("<Save to Album> not supported!");
    }

    /**
     * Gets real path of the specified Uri.
     * @param context   the context of app.
     * @param uri       the uri returned by gallery/camera.
     * @return the file path of the uri, or null when something went wrong.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // First, try to get the image real path
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Get Image file path
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        Log.d(TAG, "file path=" + uri.toString());
        // A provider that cannot resolve the uri returns a null cursor, which is reported as a
        // null path.
        if (cursor == null) {
            Log.e(TAG, "Cursor is null at file path " + uri);
            return null;
        }
        int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
        // getColumnIndex returns -1 when the provider has no DATA column.
        String filePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return filePath;
    }
}
