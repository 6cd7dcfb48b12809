package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.common.framework.R;

/**
 * Bar of a step group: a grey track filled for progress out of max; state 100 (done) fills in
 * green, 200 (in progress) in blue, any other state in grey.
 */
public class MXGroupStepsProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int max;
    private int state;

    public MXGroupStepsProgressView(Context context) {
        super(context);
    }

    public MXGroupStepsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXGroupStepsProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressValues(int progress, int max) {
        this.progress = progress;
        this.max = max;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.mxGrey08));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (max <= 0 || progress <= 0) {
            return;
        }
        int color = state == 100 ? R.color.mxGreen : state == 200 ? R.color.mxBlue : R.color.mxGrey40;
        fillPaint.setColor(ContextCompat.getColor(getContext(), color));
        rect.right = getWidth() * Math.min(progress, max) / (float) max;
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
}
