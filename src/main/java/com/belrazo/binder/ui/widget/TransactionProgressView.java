package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.branding.BrandingManager;

/**
 * Ring that shows how many of a transaction's steps are done: a grey track and, from the start
 * angle clockwise, an arc of progress / max in the color of the status.
 */
public class TransactionProgressView extends View {

    public enum ProgressStatus {
        PROGRESS, DONE, CANCEL, DISABLE
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxNum = 1;
    private float progressNum;
    private float startAngle = -90f;
    private ProgressStatus status = ProgressStatus.PROGRESS;

    public TransactionProgressView(Context context) {
        this(context, null);
    }

    public TransactionProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransactionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.rgb(0xDD, 0xE2, 0xEB));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(float progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(ProgressStatus status) {
        this.status = status == null ? ProgressStatus.PROGRESS : status;
        invalidate();
    }

    /**
     * The arc's sweep in degrees: 0 with no steps, 360 when done, else the done share of 360.
     */
    float getSweepAngle() {
        if (status == ProgressStatus.DONE) {
            return 360f;
        }
        if (maxNum <= 0 || progressNum <= 0) {
            return 0f;
        }
        return 360f * Math.min(progressNum, maxNum) / maxNum;
    }

    int getArcColor() {
        switch (status) {
            case DONE:
                return Color.rgb(0x2E, 0xB8, 0x5C);
            case CANCEL:
                return Color.rgb(0xD0, 0x3D, 0x3D);
            case DISABLE:
                return BrandingManager.getInstance().getDisableGreyColor();
            default:
                return BrandingManager.getInstance().getBrandingColor();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        arcPaint.setColor(getArcColor());
        canvas.drawArc(oval, startAngle, getSweepAngle(), false, arcPaint);
    }
}
