/*
 * After the delay, selects the fragment's selection position plus the listener's offset; position
 * 8 with offset -2 selects row 6. Nothing happens while messageAdapter is null.
 */
package com.belrazo.binder.ui.chat;

class ScrollToSelectionRunnable implements Runnable {
    final ScrollOnLayoutListener listener;

    ScrollToSelectionRunnable(ScrollOnLayoutListener l) {
        listener = l;
    }

    public void run() {
        if (listener.fragment.messageAdapter != null) {
            int pos = listener.fragment.findSelectionPosition();
            int r = pos + listener.offset;
            listener.fragment.listView.setSelection(r);
        }
    }
}
