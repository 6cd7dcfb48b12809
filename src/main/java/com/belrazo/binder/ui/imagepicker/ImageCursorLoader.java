/*
 * Loads the image cursor on a background thread; the base class caches it, redelivers it on each
 * start, and reloads only when nothing is cached or the content changed.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;

public class ImageCursorLoader extends ResultCachingLoader<Cursor> {

    public ImageCursorLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Cursor value) {
        super.deliverResult(value);
    }

    @Override
    public Cursor loadInBackground() {
        return MediaImageQuery.queryImages(getContext());
    }

}
