package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Shows the shared screen of a desktop share: native code writes the screen into the monitor
 * buffer and the cursor image into the cursor buffer (RGBA, 4 bytes a pixel), then reports which
 * part changed and where the cursor is.
 */
public class MXDSAttendeeView extends View {
    private ByteBuffer mMonitorBuffer;
    private Bitmap mMonitorBitmap;
    private ByteBuffer mCursorBuffer;
    private Bitmap mCursorBitmap;
    private Rect mCursorRect;
    private int mDataPercent;
    private final Rect mDest = new Rect();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MXDSAttendeeView(Context context) {
        super(context);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(32);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ByteBuffer createMonitorBuffer(int width, int height) {
        mMonitorBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mMonitorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        requestLayout();
        return mMonitorBuffer;
    }

    public ByteBuffer createCursorBuffer(int height, int width) {
        mCursorBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mCursorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return mCursorBuffer;
    }

    public void OnDSDataPercent(int percent) {
        mDataPercent = percent;
        postInvalidate();
    }

    public void renderMonitorRect(Rect rect) {
        if (mMonitorBitmap == null) {
            return;
        }
        mMonitorBuffer.rewind();
        mMonitorBitmap.copyPixelsFromBuffer(mMonitorBuffer);
        mDataPercent = 100;
        postInvalidate();
    }

    public void moveCursorRect(Rect rect) {
        if (mCursorBitmap != null) {
            mCursorBuffer.rewind();
            mCursorBitmap.copyPixelsFromBuffer(mCursorBuffer);
        }
        mCursorRect = rect;
        postInvalidate();
    }

    public Bitmap getAttendeeBitmap() {
        return mMonitorBitmap;
    }

    public int getAttendeeViewWidth() {
        return mMonitorBitmap != null ? mMonitorBitmap.getWidth() : 0;
    }

    public int getAttendeeViewHeight() {
        return mMonitorBitmap != null ? mMonitorBitmap.getHeight() : 0;
    }

    /**
     * Called after the view moved into another container, so it lays out and draws there.
     */
    public void recheckChild() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMonitorBitmap == null || mDataPercent < 100) {
            canvas.drawText(mDataPercent + "%", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        // The screen is scaled to fit the view, keeping its aspect ratio.
        float scale = Math.min(getWidth() / (float) mMonitorBitmap.getWidth(),
                getHeight() / (float) mMonitorBitmap.getHeight());
        int w = (int) (mMonitorBitmap.getWidth() * scale);
        int h = (int) (mMonitorBitmap.getHeight() * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        mDest.set(left, top, left + w, top + h);
        canvas.drawBitmap(mMonitorBitmap, null, mDest, null);
        if (mCursorBitmap != null && mCursorRect != null) {
            mDest.set(left + (int) (mCursorRect.left * scale), top + (int) (mCursorRect.top * scale),
                    left + (int) (mCursorRect.right * scale), top + (int) (mCursorRect.bottom * scale));
            canvas.drawBitmap(mCursorBitmap, null, mDest, null);
        }
    }
}
