package com.belrazo.binder.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belrazo.util.Log;

/**
 * A BitmapDrawable that keeps track of whether it is being displayed or cached.
 * If the drawable is no longer being displayed or cached then {@link android.graphics.Bitmap#recycle()} is called.
 */
public class SelectableDrawable extends BitmapDrawable {

    private static final String TAG = SelectableDrawable.class.getSimpleName();

    private int cacheCount;
    private int displayCount;
    private boolean wasDisplayed;

    /**
     * Each true call should be matched by a false call. displayCount follows those pairs, and the
     * bitmap may be recycled once it drops to zero.
     */
    public void setInUse(boolean isInUse) {
        synchronized (this) {
            if (isInUse) {
                displayCount++;
                wasDisplayed = true;
            } else {
                displayCount--;
            }
        }

        // Called outside the block above because the method takes the same lock itself.
        recycleIfUnused();
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    private synchronized void recycleIfUnused() {
        // wasDisplayed keeps a bitmap that was never shown from being recycled. isBitmapValid
        // prevents a second recycle of the same bitmap.
        if (cacheCount <= 0 && displayCount <= 0 && wasDisplayed && isBitmapValid()) {
            Log.d(TAG, "CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
            getBitmap().recycle();
        }
    }

}
