/*
 * Tracks views and image views under caller-chosen keys so that all views of one owner can be
 * released together later. Both maps are static and hold keys weakly through WeakHashMap and views
 * through WeakReference. viewsByKey is created on the first registerView call.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageRecycler {

    private final static String TAG = "e0";

    private static Map<Object, List<WeakReference<View>>> viewsByKey;
    private static Map<Object, List<WeakReference<ImageView>>> imageViewsByKey;

    public static void registerView(Object key, View view) {
        if (view == null) {
            return;
        }
        if (viewsByKey == null) {
            viewsByKey = new WeakHashMap<Object, List<WeakReference<View>>>();
        }
        // The same view registered twice under one key is stored twice, and recycleViews handles
        // each entry.
        List<WeakReference<View>> list = viewsByKey.get(key);
        if (list == null) {
            list = new ArrayList<WeakReference<View>>();
            viewsByKey.put(key, list);
        }
        list.add(new WeakReference<View>(view));
    }

    /**
     * Recycles the views associated with the given key.
     * @param key the key.
     */
    public static void recycleViews(Object key) {
        if (viewsByKey == null) {
            return;
        }
        List<WeakReference<View>> list = viewsByKey.get(key);
        if (list == null) {
            return;
        }
        for (WeakReference<View> weakRef : list) {
            View view = weakRef.get();
            // A reference whose view has been collected yields null here, and that null is passed
            // on as is.
            AppUiUtils.recycleView(view);
        }
        // The list is cleared and the key dropped, so a later registerView for the same key starts
        // a fresh list.
        list.clear();
        viewsByKey.remove(key);
     }

    /**
     * Recycles the image drawables associated with the given key.
     * @param key the key.
     */
    public static void recycleImages(Object key) {
        if (imageViewsByKey == null) {
            return;
        }
        List<WeakReference<ImageView>> list = imageViewsByKey.get(key);
        if (list == null) {
            return;
        }
        Log.d(TAG, "recycle() with key: " + key);
        for (WeakReference<ImageView> weakRef : list) {
            ImageView imageView = weakRef.get();
            clearImage(imageView);
        }
        list.clear();
        imageViewsByKey.remove(key);
    }

    /**
     * Clear the image drawable.
     */
    public static void clearImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Dropping the drawable releases the view's hold on its image.
        imageView.setImageDrawable(null);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }
}
