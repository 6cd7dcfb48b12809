/*
 * Draws a round signer badge: a white disc, a disc of the given colour inset four pixels inside
 * it, and a resource bitmap centred on top. The size comes from the smaller canvas dimension.
 * Alpha and colour filters are ignored, and the drawable reports itself as translucent.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.BinderSdkController;

/**
 * 签署人头像图标
 */
public class SignerAvatarDrawable extends Drawable {
    /**
     * Recomputed on every draw from the canvas size.
     */
    private int radius;
    private Paint backgroundPaint = new Paint();
    private Paint fillPaint;
    private int avatarResId;

    public SignerAvatarDrawable(int fillColor, int avatarResId) {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        this.avatarResId = avatarResId;
    }

    @Override
    public void draw(Canvas canvas) {
        //先画靠背景色
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Example: on a 100x60 canvas, size is 60 and radius is 30. The white disc has radius 30
        // at (30,30) and the fill has radius 26, which leaves a four-pixel white ring.
        int size = Math.min(width, height);
        radius = size / 2;
        canvas.drawCircle(radius, radius, radius, backgroundPaint);
        //中间填充实际颜色
        canvas.drawCircle(radius, radius, radius - 4, fillPaint);

        // The bitmap is decoded from resources on every draw call. A 24x24 icon with radius 30 is
        // drawn at (18,18), which centres it.
        Bitmap bitmap = BitmapFactory.decodeResource(BinderSdkController.getAppContext().getResources(),
                avatarResId);

        //最后画出头像图标
        canvas.drawBitmap(bitmap, radius - bitmap.getWidth() / 2, radius - bitmap.getHeight() / 2, new Paint());
    }

    @Override
    public void setAlpha(int alpha) {
        //do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        //do nothing
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners outside the circle are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
