/*
 * One-shot listener: on the list view's next global layout it schedules ScrollToSelectionRunnable
 * 600 ms later and unregisters itself.
 */
package com.belrazo.binder.ui.chat;

import android.os.Build;
import android.view.ViewTreeObserver;

class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatFragment fragment;

    final int offset;

    ScrollOnLayoutListener(ChatFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public void onGlobalLayout() {
        // Scroll after a short delay, then stop listening for layouts
        fragment.listView.postDelayed(new ScrollToSelectionRunnable(this), 600);
        // The removal method was renamed at API 16, so older devices use the earlier name.
        if (Build.VERSION.SDK_INT >= 16) {
            fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fragment.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
