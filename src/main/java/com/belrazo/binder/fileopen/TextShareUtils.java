/*
 * Shares a link as text, either by copying it to the clipboard with a toast or by sending it to
 * other apps as a plain-text ACTION_SEND. Both paths use the application context.
 */
package com.belrazo.binder.fileopen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class TextShareUtils {

    private static final String TAG = "h";

    /**
     * Null or empty links are ignored and no toast is shown.
     */
    public static void copyToClipboard(String shareLink) {
        if (TextUtils.isEmpty(shareLink)) {
            return;
        }
        ClipboardUtils.copyText(BinderSdkController.getAppContext(), shareLink);
        ViewUtils.showLongToastRes(BinderSdkController.getAppContext(),
                R.string.This_share_link_has_been_copied_to_clipboard);

    }

    public static void shareText(String shareLink) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);

        // Starting an activity from the application context, not from an activity, requires this
        // flag.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            BinderSdkController.getAppContext().startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "cannot share this text");
        }
    }

}
