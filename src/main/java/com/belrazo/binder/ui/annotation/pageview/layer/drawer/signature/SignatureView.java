/*
 * Turns touch input into a signature drawn on an off-screen bitmap. Points are buffered per
 * stroke, every four consecutive points form a Bézier segment, and each segment's width drops as
 * the finger speeds up. The touch handlers expect begin, then moves, then end. End pads the stroke
 * to a point count the segments fit exactly, marks its last point ended and moves the stroke into
 * allPoints. redrawAll replays allPoints through the same path when color or width changes or the
 * bitmap is gone, and saveSignature writes the bitmap as a PNG and hands it to SignatureModel.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SignatureView extends View {
    private int strokeColor = Color.BLACK;
    /**
     * Index in pendingPoints of the next segment's first point; it advances by 3 so neighboring
     * segments share an endpoint.
     */
    private int pointIndex = 0;
    /**
     * Finished strokes, each closed by a point marked ended; pendingPoints holds the stroke in
     * progress.
     */
    private ArrayList<BezierCurve.TimedPoint> allPoints = new ArrayList<BezierCurve.TimedPoint>();
    private ArrayList<BezierCurve.TimedPoint> pendingPoints = new ArrayList<BezierCurve.TimedPoint>();
    private float strokeWidth = 15f;
    /**
     * Start width of the next segment, equal to the end width of the last one, so widths join
     * without a jump.
     */
    private float currentWidth = clampWidth(15f);
    private float segmentWidth = 3;
    private Paint strokePaint;
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private SignatureModel signatureModel;
    private String saveDir;
    private float lastX, lastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        lastX = lastY = Float.NaN;

        // Replaces the 15 given to the Paint; the width formula uses 5 until init or
        // setStrokeWidth changes it.
        strokeWidth = 5;
    }

    public void init(String dataStore, String userId, boolean isInitials) {
        saveDir = dataStore;
        signatureModel = new SignatureModel(dataStore, userId, isInitials);
        int width = signatureModel.getStrokeWidth();
        // Zero, the model's value when it read no width, keeps the default; a stored width
        // triggers a redraw through setStrokeWidth.
        if (width != 0) {
            setStrokeWidth(signatureModel.getStrokeWidth());
        }
    }

    /**
     * Holds a width within 1 to 20: 25 becomes 20, and 0.4 becomes 1.
     */
    private float clampWidth(float width) {
        if (width > 20f)
            width = 20f;
        if (width < 1f)
            width = 1f;
        return width;
    }

    private void drawSegment(BezierCurve curve, float startWidth, float endWidth) {
        // Before layout the segment is dropped; the bitmap is created once at the size of that
        // moment and kept until detach.
        if (getWidth() == 0 || getHeight() == 0) return;

        if (strokeBitmap == null) {
            strokeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            strokeCanvas = new Canvas(strokeBitmap);
        }
        curve.draw(strokeCanvas, strokePaint, startWidth, endWidth);
    }

    private void addPoint(BezierCurve.TimedPoint newPoint) {
        // A point is kept only if it differs from the last pending point in position and also in
        // timestamp.
        if (pendingPoints.size() > 0) {
            BezierCurve.TimedPoint lastPoint = pendingPoints.get(pendingPoints.size() - 1);
            // add the new point only if it's different than the previous one
            if (lastPoint.x != newPoint.x || lastPoint.y != newPoint.y) {
                // previous point could have the same timestamp, because the
                // MotionEvents values are not consistent
                if (lastPoint.time != newPoint.time) {
                    pendingPoints.add(newPoint);
                }
            }
        } else {
            pendingPoints.add(newPoint);
        }

        drawPendingSegment();
    }

    private void drawPendingSegment() {
        // Needs a full group of four points starting at pointIndex: with 7 points, index 0 draws
        // points 0–3 and moves to 3, and points 3–6 are drawn once point 6 has arrived.
        if (pendingPoints.size() >= 4 && pointIndex + 4 <= pendingPoints.size()) {
            BezierCurve.TimedPoint p0 = pendingPoints.get(pointIndex);
            BezierCurve.TimedPoint p1 = pendingPoints.get(pointIndex + 1);
            BezierCurve.TimedPoint p2 = pendingPoints.get(pointIndex + 2);
            BezierCurve.TimedPoint p3 = pendingPoints.get(pointIndex + 3);

            BezierCurve curve = new BezierCurve(p0, p1, p2, p3);
            curve.setColor(strokeColor);
            float speed = p3.speedTo(p0);
            // Speed is averaged with the previous term and then divides the base width, so faster
            // strokes are thinner. For example, base 5, previous term 3 and speed 1 give 2, then 5
            // / 2 = 2.5 before clamping.
            float width = segmentWidth * 0.5f + speed * 0.5f;
            float drawWidth = strokeWidth / width;
            drawWidth = clampWidth(drawWidth);
            drawSegment(curve, currentWidth, drawWidth);
            invalidate();
            currentWidth = drawWidth;
            segmentWidth = width;
            pointIndex += 3;
        } else if (pendingPoints.size() > 0) {
            BezierCurve.TimedPoint p0 = pendingPoints.get(0);
            BezierCurve.TimedPoint p1 = pendingPoints.get(0);
            BezierCurve.TimedPoint p2 = pendingPoints.get(0);
            BezierCurve.TimedPoint p3 = pendingPoints.get(0);
            BezierCurve curve = new BezierCurve(p0, p1, p2, p3);
            float width = p0.speedTo(p3);
            float drawWidth = strokeWidth / width;
            drawWidth = clampWidth(drawWidth);
            drawSegment(curve, currentWidth, drawWidth);
            invalidate();
        }
    }

    public boolean onTouchBegin(MotionEvent event) {
        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + pendingPoints.size());
        lastX = event.getX();
        lastY = event.getY();
        addPoint(new BezierCurve.TimedPoint(lastX, lastY, event.getEventTime(), true, false));
        // Stops parent views from intercepting the gesture until onTouchEnd releases them.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        // Each call draws at most one segment; this call draws any group that became complete
        // before the new samples are added.
        drawPendingSegment();
        // add all touch points to have a "fluid" signature line
        for (int i = 0; i < event.getHistorySize(); ++i) {
            addPoint(new BezierCurve.TimedPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i), false, false));
        }

        float x = event.getX();
        float y = event.getY();
        addPoint(new BezierCurve.TimedPoint(x, y, event.getEventTime(), false, false));
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        int totalPoints = pendingPoints.size();
        int lastIndex = totalPoints - 1;
        // Segments share endpoints, so a stroke of k segments needs 3k + 1 points. With 5 points,
        // lastIndex is 4 and maxEndIndex is 1, raised to 2, so 7 points are expected and 2 are
        // missing. With 7 points, nothing is missing. A single point is padded to 4.
        int maxEndIndex = lastIndex / 3;
        if (totalPoints > maxEndIndex * 3 + 1) maxEndIndex++;
        int expectedPoints = maxEndIndex * 3 + 1;
        if (totalPoints == 1) expectedPoints = 4;

        int missPoints = expectedPoints - pendingPoints.size();

        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectedPoints);

        if (missPoints == 0) {
            // we need to set .Ended state for last point
            BezierCurve.TimedPoint lastPoint = pendingPoints.get(lastIndex);
            lastPoint.end();
        } else {
            for (int i = 0; i < missPoints; ++i) {
                boolean lastPoint = i == missPoints - 1;
                // Padding points step 1 px and 1 ms past the up event so addPoint does not drop
                // them as duplicates; only the last one is marked ended, which redrawAll uses to
                // split strokes.
                BezierCurve.TimedPoint newPoint = new BezierCurve.TimedPoint(event.getX() + i + 1, event.getY() + i + 1, event.getEventTime() + i + 1, false, lastPoint);
                addPoint(newPoint);
            }
        }

        lastX = lastY = 0.0f;

        //append to all
        allPoints.addAll(pendingPoints);

        pendingPoints.clear();
        pointIndex = 0;

        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    /**
     * Replays every stored point through addPoint on a cleared canvas, moving the pending run back
     * into allPoints at each ended point. This rebuilds the same strokes with the current color
     * and width, and because the original timestamps are kept, the speeds repeat.
     */
    private void redrawAll() {
        ArrayList<BezierCurve.TimedPoint> points = new ArrayList<BezierCurve.TimedPoint>();
        points.addAll(allPoints);
        clear();
        allPoints.clear();

        for (BezierCurve.TimedPoint point : points) {
            boolean endPoint = point.isEnded();
            addPoint(point);
            if (endPoint) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();
                pointIndex = 0;
            }
        }
    }

    public ArrayList<BezierCurve.TimedPoint> getAllPoints() {
        return allPoints;
    }

    /**
     * The whole view when any finished point exists, otherwise null.
     */
    private RectF getValidRect() {
        if (allPoints.size() == 0) {
            return null;
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    public Bitmap getSignatureBitmap() {
        if (strokeBitmap != null) {
            RectF rect = getValidRect();
            if (null != rect && !rect.isEmpty()) {
                return Bitmap.createBitmap(strokeBitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
            }
        }
        return null;
    }

    public String getSignatureImageFile() {
        return signatureModel.exportSignature();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeBitmap != null) {
            // With no bitmap but stored points, as after detach, replaying creates the bitmap
            // through drawSegment and invalidates, so the next pass draws the bitmap.
            canvas.drawBitmap(strokeBitmap, 0, 0, null);
        } else {
            if (allPoints.size() > 0) {
                redrawAll();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (strokeBitmap != null) {
            // Stroke points survive, so onDraw can rebuild the bitmap after the view is
            // reattached.
            strokeBitmap.recycle();
            strokeBitmap = null;
            strokeCanvas = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height is capped at half the width: 800 wide with 600 offered gives 400, while 300
        // offered stays 300.
        int calculatedHeight = (int) (widthSize * 0.5f);
        if (calculatedHeight < heightSize) {
            heightSize = calculatedHeight;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    public void clear() {
        if (strokeCanvas == null)
            return;
        allPoints.clear();
        pendingPoints.clear();
        // Clears every pixel to transparent.
        strokeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Set stroke color
     *
     * @param strokeColor Stroke color
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        redrawAll();
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Set stroke width
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        redrawAll();
    }

    public boolean saveSignature() {
        //Save signature image
        if (allPoints.size() == 0) {
            return false;
        }
        Bitmap signatureImage = getSignatureBitmap();
        if (signatureImage != null) {
            // A timestamped PNG in saveDir, written at quality 100, then copied into the model's
            // sign file.
            String signImgPath = saveDir + String.valueOf(System.currentTimeMillis()) + ".png";
            File signImgFile = new File(signImgPath);
            try {
                if (!signImgFile.exists()) {
                    signImgFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                signatureImage.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(signImgFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (!signatureImage.isRecycled()) {
                signatureImage.recycle();
            }
            signatureModel.exportTo(signImgPath);
        }
        return true;
    }
}
