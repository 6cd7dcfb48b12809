/*
 * Draws a detected document outline as four joined line segments, with an optional companion text
 * view for a description. show() turns the corner points into the flat array that Canvas.drawLines
 * expects, stores the colour, reveals the text and requests a redraw. onDraw paints only when
 * points are present. hide() hides this view and the text view, so setTextView must be called
 * before it.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class DocDetectView extends View {
    /**
     * Screen density cached in init, used to convert dp to pixels.
     */
    private float mDensity;

    /**
     * Stroke width in dp; for example, at density 3.0 it becomes 9 px.
     */
    private static final int BORDER_WIDTH = 3;

    private Paint mPaint;

    /**
     * Holds a colour resource id, resolved through getResources().getColor in onDraw; show()
     * replaces it with the caller's value.
     */
    private int mColor;

    /**
     * Segments in drawLines format, with four floats (x0, y0, x1, y1) per segment.
     */
    private float[] mPoints;

    private TextView mTextView;

    public DocDetectView(Context context) {
        super(context);

        init();
    }

    public DocDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DocDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public DocDetectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private float dp2px(float dp) {
        return dp * mDensity;
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mColor = R.color.color_white;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(BORDER_WIDTH));
    }

    /**
     * A null argument clears the outline so onDraw draws nothing. Otherwise the 16-float array is
     * allocated once and reused (4 segments × 4 floats).
     */
    private void mapPoints(Point[] points) {
        if (points == null) {
            mPoints = null;

            return;
        } else if (mPoints == null) {
            mPoints = new float[16];
        }

        // Each point starts a line segment ending at the next one, closing the quadrilateral
        for (int begin = 0; begin < points.length; begin++) {
            int index = begin * 4;

            mPoints[index] = points[begin].x;
            mPoints[index + 1] = points[begin].y;

            int end = begin + 1;
            // The modulo wraps the last segment back to the start: for begin 3, end is 4 and 4 % 4
            // = 0, so indices 12–15 join the fourth point to the first.
            mPoints[index + 2] = points[end % 4].x;
            mPoints[index + 3] = points[end % 4].y;
        }
    }

    void hide() {
        setVisibility(GONE);
        mTextView.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPoints != null) {
            mPaint.setColor(getResources().getColor(mColor));
            canvas.drawLines(mPoints, mPaint);
        }
    }

    void setTextView(TextView textView) {
        mTextView = textView;
    }

    void show(Point[] points, int color, String description) {
        setVisibility(VISIBLE);

        mapPoints(points);
        mColor = color;

        // The text view is optional here, so show() works before setTextView is called.
        if (mTextView != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(description);
        }

        invalidate();
    }
}
