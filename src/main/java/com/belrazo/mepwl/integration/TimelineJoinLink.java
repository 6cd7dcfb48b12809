/*
 * A link handler that treats every URI as valid and, when performed, only calls its listener's
 * onReady, leaving all handling to the listener.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;

import app.link.core.LinkHandler;

public final class TimelineJoinLink extends LinkHandler {
    private TimelineJoinListener listener;

    public TimelineJoinLink(Uri uri, TimelineJoinListener listener) {
        super(uri);
        this.listener = listener;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void perform() {
        listener.onReady();
    }

    public static interface TimelineJoinListener extends LinkHandler.LinkView {
        public void onReady();
    }
}
