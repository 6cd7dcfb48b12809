/*
 * Shows a page bitmap cropped and scaled to fill this view, with a numbered PositionMarker over a
 * point given in page-view coordinates. The bitmap can come from a file, a Glide URL load or the
 * caller, and all three paths end in showPositionComment. That method rebuilds the children on
 * each call, maps the point onto the scaled image, and slides the visible window so that the
 * point, and then the whole marker, stays inside the view.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.common.ui.util.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrazo.util.Log;

public class PositionCommentPreview extends FrameLayout {

    private static final String TAG = PositionCommentPreview.class.getSimpleName();

    public PositionCommentPreview(Context context) {
        super(context);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showPositionCommentFromFile(String filePath, int position, int pvWidth, int pvHeight, int x, int y, long angle) {
        // BitmapFactory returns null when the file cannot be decoded; showPositionComment then
        // logs and returns without changing the view.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        showPositionComment(bitmap, position, pvWidth, pvHeight, x, y, angle);
    }

    /**
     * Loads the page image from its URL, then shows it as showPositionComment does.
     */
    public void showUrlPreview(String url, final int position, final int pvWidth, final int pvHeight, final int x, final int y, final long angle) {
        // The target is bound to this view. On a load failure only a warning is logged, and any
        // previous preview stays in place.
        Glide.with(this).asBitmap().load(url).into(new CustomViewTarget<PositionCommentPreview, Bitmap>(this) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                showPositionComment(resource, position, pvWidth, pvHeight, x, y, angle);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Log.w(TAG, "showUrlPreview: the page image could not be loaded");
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Reads the view's current size, so it must run after layout. With a zero width or height the
     * scale is zero.
     */
    public void showPositionComment(Bitmap bitmap, int position, int pvWidth, int pvHeight, int x, int y, long angle) {
        if (bitmap == null) {
            Log.w(TAG, "showPositionComment: no bitmap!");
            return;
        }
        // Each call replaces the previous image and marker.
        removeAllViews();

        // an angle that is not a multiple of 180 swaps the page view's width and height
        if (angle % 180 != 0) {
            int tmp = pvWidth;
            pvWidth = pvHeight;
            pvHeight = tmp;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int vw = getWidth();
        int vh = getHeight();

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(getContext());
        addView(imageView, lp);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // fit view * scale to page's full size
        float scaleW = (float) vw / bitmapWidth;
        float scaleH = (float) vh / bitmapHeight;
        // The larger factor is used so the image covers the whole view. For example, a 1000x500
        // bitmap in a 400x300 view gives 0.4 and 0.6, so the scale is 0.6 and the image is
        // 600x300.
        float scale = Math.max(scaleW, scaleH);
        // full size after scaling
        float imageWidth = bitmapWidth * scale;
        float imageHeight = bitmapHeight * scale;
        // position in full size
        int px = (int) ((float) x / pvWidth * imageWidth);
        int py = (int) ((float) y / pvHeight * imageHeight);
        // offset the bitmap into view's window
        int offsetX = 0;
        // The +1 ignores rounding slack. Here 600 > 401, and px 540 is past the half-width 200, so
        // offsetX starts at 340.
        if (imageWidth > vw + 1) {
            int half = vw / 2;
            if (px > half) {
                offsetX = px - half;
            }
        }
        // The clamp keeps the window inside the image: 340 + 400 > 600, so offsetX becomes 200.
        // When the image is narrower than the view, this can make the offset negative.
        if (offsetX + vw > imageWidth) {
            // scroll to end
            offsetX = (int) (imageWidth - vw);
        }
        int offsetY = 0;
        // In the example, 300 is not greater than 301, so offsetY stays 0.
        if (imageHeight > vh + 1) {
            int half = vh / 2;
            if (py > half) {
                offsetY = py - half;
            }
        }
        if (offsetY + vh > imageHeight) {
            // scroll to end
            offsetY = (int) (imageHeight - vh);
        }
        // position relative to view's window
        int markerWidth = DensityUtils.dpToPx(getContext(), 44);
        int markerHeight = markerWidth;
        // The marker is centred on the point. With an 88px marker, mx = 540 - 200 - 44 = 296 and
        // my = 150 - 0 - 44 = 106.
        int mx = px - offsetX - markerWidth / 2;
        int my = py - offsetY - markerHeight / 2;
        // This moves the window so the marker's right edge meets the view's edge. For example, px
        // 590 gives mx 346, and 346 + 88 > 400, so offsetX becomes 590 + 44 - 400 = 234 and mx
        // becomes 312.
        if (mx + markerWidth > vw) {
            // in case marker out of view's window when it's position not adaptable
            offsetX = px + markerWidth / 2 - vw;
            mx = vw - markerWidth;
        }
        if (my + markerHeight > vh) {
            // in case marker out of view's window when it's position not adaptable
            offsetY = py + markerHeight / 2 - vh;
            my = vh - markerHeight;
        }
        // update matrix
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scale is applied first and the translation after it, so the offsets are in
        // scaled-image pixels.
        matrix.postTranslate(-offsetX, -offsetY);

        // Passing false makes the marker opaque.
        PositionMarker positionMarker = new PositionMarker(getContext(), position, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = mx;
        params.topMargin = my;
        addView(positionMarker, params);

        imageView.setImageMatrix(matrix);
    }

}
