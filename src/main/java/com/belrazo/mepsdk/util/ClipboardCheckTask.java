/*
 * Reads the clipboard text and tries to treat it as a meet link by passing it to
 * MeetLinkHandler.processUri, using the settings held by the ClipboardCheckRunnable that queued
 * this task. The clipboard is cleared only when processUri accepts the link.
 */
package com.belrazo.mepsdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.util.Log;

class ClipboardCheckTask implements Runnable {

    final ClipboardCheckRunnable checkRunnable;

    ClipboardCheckTask(ClipboardCheckRunnable paramRunnable) {
        checkRunnable = paramRunnable;
    }

    @Override
    public void run() {
        String str = ClipboardUtils.getText(checkRunnable.context);
        Log.v(MeetLinkHandler.TAG, "clipboard text={}", str);
        Uri uri;
        // Empty or missing clipboard text ends the check with no call to processUri.
        if (!TextUtils.isEmpty(str)) {
            uri = Uri.parse(str);
            // Percent-escapes are decoded and the result is parsed again, so an encoded query such
            // as one whose sessioncode is escaped can still be read by parseUriType.
            uri = Uri.parse(Uri.decode(uri.toString()));
            Log.d(MeetLinkHandler.TAG, "Uri from clipboard: {}", uri);
            if (checkRunnable.outer.processUri(checkRunnable.context,
                    uri,
                    checkRunnable.confirm,
                    checkRunnable.callback)) {
                // Clearing only after a true result means a later check finds no link to act on,
                // while text that was not a link is left in place.
                ClipboardUtils.clear(checkRunnable.context);
            }
        }
    }
}
