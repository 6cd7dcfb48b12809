/*
 * Drawable that paints nothing, ignores alpha and color filters, and reports itself opaque, so it
 * takes up space without visible content.
 */
package com.belrazo.binder.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends Drawable {
    @Override
    public void draw(Canvas canvas) {
        // Draws nothing.
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
