package com.belrazo.binder.ui.bbcode;

import android.content.Context;

/**
 * An image of rich text with its alignment: 100 centre, 101 left, 102 right.
 */
public class AlignedImageView extends BbcodeImageView {
    public int alignment = 100;

    public AlignedImageView(Context context) {
        super(context);
    }
}
