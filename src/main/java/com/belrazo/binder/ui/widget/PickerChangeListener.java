package com.belrazo.binder.ui.widget;

/**
 * Listener of a picker's changes that remembers the time of the last click; resetLastClick
 * forgets it, so the next click counts again.
 */
public class PickerChangeListener {
    private long lastClickTime;

    public void resetLastClick() {
        lastClickTime = 0;
    }
}
