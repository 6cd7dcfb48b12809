package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Page number label ("3 / 10") with an optional dot that marks unsaved changes.
 */
public class PaginationView extends TextView {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indicatorVisible;

    public PaginationView(Context context) {
        this(context, null);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(Color.RED);
    }

    public void setIndicatorVisible(boolean visible) {
        if (indicatorVisible != visible) {
            indicatorVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorVisible) {
            float radius = getHeight() / 8f;
            canvas.drawCircle(getWidth() - radius, radius, radius, indicatorPaint);
        }
    }
}
