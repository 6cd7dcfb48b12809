package com.belrazo.meetsdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a video stream renders into; the AV provider adds its video surface as a child.
 */
public class RenderViewGroup extends FrameLayout {

    public RenderViewGroup(Context context) {
        super(context);
    }
}
