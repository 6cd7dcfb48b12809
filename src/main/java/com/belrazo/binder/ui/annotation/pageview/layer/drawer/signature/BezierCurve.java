/*
 * Draws one cubic Bézier segment of a signature stroke as a row of dots, with the stroke width
 * easing from a start value to an end value. The nested TimedPoint holds a position and an event
 * time. It supplies the distances that set the dot count and the speeds that callers turn into
 * widths.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BezierCurve {
    private int color;
    private BezierCurve.TimedPoint p0;
    private BezierCurve.TimedPoint p1;
    private BezierCurve.TimedPoint p2;
    private BezierCurve.TimedPoint p3;
    private int steps;

    public BezierCurve(BezierCurve.TimedPoint p0, BezierCurve.TimedPoint p1, BezierCurve.TimedPoint p2, BezierCurve.TimedPoint p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        // One dot per pixel of control-polygon length, truncated: legs of 3, 4 and 5 px give 12
        // steps, and four coincident points give 0.
        this.steps = (int) (p0.distanceTo(p1) + p1.distanceTo(p2) + p2.distanceTo(p3));
    }

    /**
     * Samples t = i/steps for i below steps, so t = 1 itself is not plotted; within a stroke, the
     * next segment starts at this segment's p3.
     */
    public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        // The width is restored at the end so the shared Paint keeps it; the color set inside the
        // loop is left in place.
        float originalWidth = paint.getStrokeWidth();
        float widthDelta = endWidth - startWidth;
        for (int i = 0; i < steps; ++i) {
            float t = (float) i / (float) steps;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1.0f - t;
            float uu = u * u;
            float uuu = uu * u;
            // Bernstein form, computed per axis: (1-t)³·p0 + 3(1-t)²t·c1 + 3(1-t)t²·c2 + t³·p3.
            float x = uuu * p0.x;
            x += 3.0f * uu * t * getControl1().x;
            x += 3.0f * u * tt * getControl2().x;
            x += ttt * p3.x;
            float y = uuu * p0.y;
            y += 3.0f * uu * t * getControl1().y;
            y += 3.0f * u * tt * getControl2().y;
            y += ttt * p3.y;
            // Width follows t³, so at t = 0.5 only one eighth of the change is applied and most of
            // the growth bunches near the end.
            float strokeWidth = ttt * widthDelta + startWidth;
            paint.setColor(getColor());
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPoint(x, y, paint);
        }
        paint.setStrokeWidth(originalWidth);
    }

    public BezierCurve.TimedPoint getControl1() {
        return p1;
    }

    public BezierCurve.TimedPoint getControl2() {
        return p2;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static class TimedPoint {
        public float x;
        public float y;
        public long time;
        private boolean ended;

        public TimedPoint(float x, float y, long time, boolean begin, boolean ended) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.ended = ended;
            if (ended) {
                this.ended = true;
            }
        }

        public boolean isEnded() {
            return this.ended;
        }

        public void end() {
            this.ended = true;
        }

        protected float distanceTo(BezierCurve.TimedPoint p) {
            float dx = this.x - p.x;
            float dy = this.y - p.y;
            return (float) Math.sqrt((dx * dx) + (dy * dy));
        }

        public float speedTo(BezierCurve.TimedPoint p) {
            // Call this on the later point to get a positive speed, in pixels per millisecond when
            // times come from MotionEvent. It uses float division, so equal times give infinity,
            // or NaN if the points also coincide.
            return distanceTo(p) / (this.time - p.time);
        }
    }
}
