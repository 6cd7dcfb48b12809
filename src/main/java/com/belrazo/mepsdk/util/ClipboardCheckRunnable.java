/*
 * Holds the context, confirm flag and callback for one clipboard check. When the delayed message
 * fires, run hands the real work to a ClipboardCheckTask, queued on the same handler of
 * MeetLinkHandler.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;

class ClipboardCheckRunnable implements Runnable {
    final MeetLinkHandler outer;
    final Context context;
    final boolean confirm;
    final MeetLinkHandler.MeetLinkCallback callback;

    ClipboardCheckRunnable(MeetLinkHandler linkHandler, Context context, boolean confirm, MeetLinkHandler.MeetLinkCallback callback) {
        this.outer = linkHandler;
        this.context = context;
        this.confirm = confirm;
        this.callback = callback;
    }

    @Override
    public void run() {
        outer.handler.post(new ClipboardCheckTask(this));
    }
}
