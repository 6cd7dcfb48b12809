package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cpiz.android.bubbleview.BubbleLinearLayout;

/**
 * The first-time tip bubble that a popup shows beside the control it explains.
 */
public class FteBubble extends BubbleLinearLayout {
    public FteBubble(Context context) {
        super(context);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
