/*
 * Routes activity results from image, video, document and picker requests into Messages for
 * MediaPickTask, runs that task, and hands its result Message to a ResultCallback when it
 * completes. onActivityResult picks a handler by request code when the result is OK. Each handler
 * builds a Message with the same what value and its own arg1, attaches the returned Intent, a list
 * of Intents or an ImageInfo, and passes it to executeAsync. Image files live in the app cache
 * directory as a base name plus .jpg.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.imagepicker.PickerResult;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is to pick image.
 */
public class ImagePickerUtil {
    private static final String TAG = "t0";

    public interface ResultCallback {
        void onResult(Message result);
    }

    /**
     * Gets a file object of cache.
     *
     * @param filename The filename of cached object.
     * @return A file instance.
     */
    public static File getImageFile(String filename) {
        // Rejects null or empty base names; otherwise appends .jpg, e.g. "avatar" maps to
        // avatar.jpg in the cache directory.
        if (TextUtils.isEmpty(filename)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }

        filename += ".jpg";
        return new File(getCacheDirectory(), filename);
    }

    /**
     * Gets the app's cache directory.
     *
     * @return The cache directory
     */
    public static File getCacheDirectory() {
        // Uses the application context, so the result does not depend on which Activity calls it.
        return BinderSdkController.getAppContext().getCacheDir();
    }

    public static void onActivityResult(Context context, ResultCallback callback, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Request codes not listed here are ignored, and no callback fires.
                switch (requestCode) {
                    //image captured
                    case 2:
                        handleImageCaptured(context, data, callback);
                        break;
                    case 7:
                        handleMultiPick(context, data, callback);
                        break;
                    //Documents pick result
                    case 5:
                        handleFileSelected(context, data, callback);
                        break;
                    //Take photo request
                    case 3:
                        handleTakePhoto(context, data, callback);
                        break;
                    case 12:
                        handleSafPick(context, data, callback);
                        break;
                    case 6:
                        handleTakeVideo(context, data, callback);
                        break;
                    // support insert picture.
                    case 8:
                        handleInsertPicture(context, data, callback);
                        break;
                    case 10:
                        handleImageEdited(context, data, callback);
                }
                break;
            default:
                // For a non-OK result only request code 6, the video request, has a side effect:
                // it disables user interaction, as the successful video path also does.
                if (requestCode == 6) {
                    BinderSdkController.getInstance().setUserInteractionEnabled(false);
                }
        }
    }

    private static void handleImageCaptured(Context context, Intent data, ResultCallback callback) {
        // The returned Intent is passed whole under the "data" key, with an empty ImageInfo as the
        // message object.
        Message message = Message.obtain(null, 1011);
        message.arg1 = 6;
        message.obj = new MediaPickTask.ImageInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    private static void handleMultiPick(Context context, Intent data, ResultCallback callback) {
        PickerResult result = new PickerResult(data);
        List<String> uris = new ArrayList<>();
        // Each picked path is wrapped in its own Intent whose data is the parsed URI, giving the
        // task the same list-of-Intents shape as the SAF pick.
        for (String item : result.getPathList()) {
            uris.add(item);
        }

        ArrayList<Intent> intentList = new ArrayList<>();
        for (String s : uris) {
            Uri uri = Uri.parse(s);
            Intent intent = new Intent();
            intent.setData(uri);
            intentList.add(intent);
        }

        Message message = Message.obtain(null, 1011);
        message.arg1 = 2;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", intentList);
        // The original-size flag comes from the picker's result; the SAF pick below always sets it
        // to true.
        bundle.putBoolean("original_size", result.isOriginalSize());
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    private static void handleSafPick(Context context, Intent data, ResultCallback callback) {
        Message message = Message.obtain(null, 1011);
        message.arg1 = 2;
        Bundle bundle = new Bundle();
        final ArrayList<Intent> intentList = new ArrayList<>();
        // A null result Intent still sends a message, with an empty list.
        if (data != null) {
            List<Uri> uriList = FileUtils.getUrisFromIntent(data);
            Log.d(TAG, "onPickPhotosViaSAFRequest(), uriList={}", uriList);
            for (Uri uri : uriList) {
                Intent intent = new Intent();
                intent.setData(uri);
                intentList.add(intent);
            }
        }
        bundle.putSerializable("data", intentList);
        bundle.putBoolean("original_size", true);
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    private static void handleFileSelected(Context context, Intent data, ResultCallback callback) {
        Message message = Message.obtain(null, 1011);
        message.arg1 = 4;
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    private static void handleTakePhoto(Context context, Intent data, ResultCallback callback) {
        Log.d(TAG, "onTakePhotoRequest()");
        Message message = Message.obtain(null, 1011);
        message.arg1 = 1;
        MediaPickTask.ImageInfo imageInfo = new MediaPickTask.ImageInfo();
        // Copies the fixed-name temp file to a name stamped to the millisecond
        // (yyyyMMdd_HHmmssSSS), so each taken photo keeps its own file while the temp name can be
        // reused.
        File tempFile = new File(BinderSdkController.getStorageDir(), "taken_picture.jpg");
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
        File destFile = new File(BinderSdkController.getStorageDir(), name);
        try {
            org.apache.commons.io.FileUtils.copyFile(tempFile, destFile);
            imageInfo.path = destFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        message.obj = imageInfo;
        executeAsync(context, message, callback);
    }

    private static void handleTakeVideo(Context context, Intent data, ResultCallback callback) {
        // User interaction is disabled before the data check, so this happens even when the result
        // is then ignored.
        BinderSdkController.getInstance().setUserInteractionEnabled(false);
        // A null data intent or a missing URI is logged and ignored, like the insert-picture handler.
        if (data == null || data.getData() == null) {
            Log.e(TAG, "onTakeVideoRequest(), it does not work well on some devices.");
            return;
        }

        Message message = Message.obtain(null, 1011);
        message.arg1 = 5;
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    // support insert picture.
    private static void handleInsertPicture(Context context, Intent data, ResultCallback callback) {
        // Unlike the video handler, a missing Intent returns without logging; only a missing URI
        // is logged.
        if (data == null) {
            return;
        }

        if (data.getData() == null) {
            Log.e(TAG, "onInsertPictureRequest(), it does not work well on some devices.");
            return;
        }

        Message message = Message.obtain(null, 1011);
        message.arg1 = 7;
        message.obj = new MediaPickTask.ImageInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    /**
     * Handles the result of an image edit request.
     *
     * @param context
     * @param data
     * @param callback
     */
    public static void handleImageEdited(Context context, Intent data, ResultCallback callback) {
        // Also callable directly, outside onActivityResult; a null Intent sends nothing.
        if (data == null) {
            return;
        }

        Message message = Message.obtain(null, 1011);
        message.arg1 = 8;
        message.obj = new MediaPickTask.ImageInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        message.setData(bundle);
        executeAsync(context, message, callback);
    }

    private static void executeAsync(Context context, Message message, final ResultCallback callback) {
        // Each call starts a new MediaPickTask on the given context; the callback receives
        // whatever Message the task returns, and a null callback drops it.
        new MediaPickTask(context) {
            @Override
            protected void onPostExecute(Message result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute(message);
    }

}
