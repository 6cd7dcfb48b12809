/*
 * Accepts content shared into the app by other apps and stores it as a list of URIs on
 * BinderSdkController. When something was stored, it opens a picker screen for result with the
 * given request code. A single send is split by MIME type: plain text and HTML go through text
 * handling, and any other type is taken as one stream. A multiple send takes the stream list.
 */
package com.belrazo.binder.fileopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ShareIntentHandler {
    private static final String TAG = "i";

    /**
     * Intents that are not sends, and sends with no MIME type, are ignored.
     */
    public static void handleIncomingIntent(Activity activity, int requestIntentCode, Intent intent) {
        Log.d(TAG, "Share intent: " + intent);
        if (isShareIntent(intent)) {
            String action = intent.getAction();
            String type = intent.getType();
            boolean prepared = false;
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    prepared = handleText(activity, intent, ".txt");
                } else if ("text/html".equals(type)) {
                    prepared = handleText(activity, intent, ".html");
                } else {
                    prepared = handleStream(activity, intent);
                }
                // No picker opens when nothing was stored, for example a text send with neither
                // text nor a stream.
                if (prepared) {
                    ViewUtils.startStackActivityForResult(activity, requestIntentCode,
                            NavigationHelper.getActivityClass(8),
                            BinderPickerFragment.class.getName(), null);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                prepared = handleStreamList(activity, intent);
                if (prepared) {
                    ViewUtils.startStackActivityForResult(activity, requestIntentCode,
                            NavigationHelper.getActivityClass(8),
                            BinderPickerFragment.class.getName(), null);
                }
            }

        }

    }

    /**
     * A missing stream list gives false. An empty list is still stored and counts as prepared.
     */
    private static boolean handleStreamList(Context context, Intent receivedIntent) {
        boolean result = false;
        List<Uri> uris = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null) {
            BinderSdkController.getInstance().setPictureUris(uris);
            result = true;
        }
        return result;
    }

    private static boolean handleText(Context context, Intent intent, String extension) {
        boolean result = false;
        // Check to see if the text is a URL
        String linkUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Patterns.WEB_URL must match the whole text, so a URL with words around it is written to
        // a file instead.
        if (linkUrl != null && Patterns.WEB_URL.matcher(linkUrl).matches()) {
            // a URL is passed on as is
            BinderSdkController.getInstance().setPictureUris(
                    Arrays.asList(Uri.parse(linkUrl)));
            return true;
        }

        if (!TextUtils.isEmpty(linkUrl)) {
            // other text is written to a temporary file and shared as that file
            List<Uri> list = new ArrayList<Uri>(1);
            try {
                // createTempFile puts a unique part between the prefix and the extension, so
                // repeated shares do not overwrite each other.
                File txtFile = File.createTempFile("share", extension, context.getCacheDir());
                FileUtils.write(txtFile, linkUrl);
                list.add(Uri.fromFile(txtFile));
            } catch (IOException e) {
                Log.e(TAG, "Error when save text file.", e);
            }
            if (!list.isEmpty()) {
                BinderSdkController.getInstance().setPictureUris(list);
                result = true;
            }
        } else {
            // A text send with no text falls back to a single stream, so a file attached under a
            // text type is still taken.
            result = handleStream(context, intent);
        }
        return result;
    }

    private static boolean handleStream(Context context, Intent receivedIntent) {
        boolean result = false;
        Uri uri = (Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            List<Uri> list = new ArrayList<Uri>(1);
            list.add(uri);
            BinderSdkController.getInstance().setPictureUris(list);
            result = true;
        }
        return result;
    }

    private static boolean isShareIntent(Intent intent) {
        // Either action qualifies here. The MIME type is checked later by the caller.
        return intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
    }
}
