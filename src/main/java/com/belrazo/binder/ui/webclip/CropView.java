/*
 * Lets the user pick a rectangle by dragging eight handle bitmaps drawn over a dimmed view. The
 * caller first passes the allowed area to setBounds, which clears the corner points; the next
 * touch-down, or an explicit initHandles call, then lays out the handles. Each handle keeps the
 * same Point object as its slot in the corners array, so onDraw sees every drag. A touch-down
 * either grabs the handle near the touch or starts a pan of the whole rectangle, moves update the
 * grabbed handle and its linked neighbours, and touch-up reports the rectangle to the listener.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

/*
   Class which handles dragging of the corners for the crop

   Handle indices:

      0----7-----6
      |          |
      |          |
      1          5
      |          |
      |          |
      2----3-----4
*/
public class CropView extends View {
    private static final String TAG = CropView.class.getSimpleName();

    /**
     * Wraps one draggable bitmap and keeps its position by reference, so moving a handle also
     * moves the Point it was built with. Its id comes from the static handleCounter, and
     * onTouchEvent uses that id as the list index.
     */
    public static class Handle {
        Bitmap bitmap;
        Point position;
        int id;
        public Handle(Context context, int bitmapResID, Point point) {
            this.id = handleCounter++;
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResID);
            this.position = point;
        }
        public int getWidth() { return bitmap.getWidth(); }
        public int getHeight() { return bitmap.getHeight(); }
        public Bitmap getBitmap() { return bitmap; }
        public int getX() { return position.x; }
        public int getY() { return position.y; }
        public void setX(int x) { position.x = x;}
        public void setY(int y) { position.y = y; }
        public int getId() { return id; }
    }

    public interface OnRectSelectedListener {
        public void onRectSelected(Rect rect);
        public void onTouchDown();
    }

    public int handleWidth;
    public int handleHeight;
    /**
     * Shared by every CropView; it starts at -1 but the constructor and initHandles reset it to 0
     * before any handles are built.
     */
    static int handleCounter = -1;
    /**
     * Eight points in the handle order shown above; all are null until initHandles runs, and
     * onDraw checks the last one to tell.
     */
    Point[] corners = new Point[8];
    private ArrayList<Handle> handles = new ArrayList<Handle>();

    /**
     * Index of the handle being dragged, or -1 when a touch-down missed every handle and moves pan
     * the whole rectangle.
     */
    private int activeIndex = 0;
    private Rect bounds;

    /**
     * Previous touch position, used only while panning to turn each move into a delta.
     */
    private int lastX;
    private int lastY;
    Paint paint = new Paint();

    /**
     * A listener that is told about the selected rectangle and about touch-down
     */
    private OnRectSelectedListener listener;

    public CropView(Context context) {
        super(context);
        setFocusable(true);
        new Canvas();
        handleCounter = 0;
    }

    private void notifyTouchDown() {
        if(listener!=null) {
            listener.onTouchDown();
        }
    }

    /**
     * Sets each odd-index edge handle to the average of its two even-index neighbours, wrapping
     * with modulo 8. For example, handle 7 becomes the midpoint of handles 6 and 0, and handle 1
     * the midpoint of 0 and 2. Assumes exactly eight handles.
     */
    private void updateMidpoints() {
        for (int i =0; i < handles.size(); i++) {
            if (i % 2 == 1) {
                Handle prevHandle = handles.get((i + 7) % 8);
                Handle nextHandle = handles.get((i + 1) % 8);
                Handle curHandle = handles.get(i);

                curHandle.setX((prevHandle.getX() + nextHandle.getX()) / 2);
                curHandle.setY((prevHandle.getY() + nextHandle.getY()) / 2);
            }
        }
    }

    /**
     * Handle positions are bitmap top-left points, so half the handle size is added to report the
     * centres of handles 0 and 4.
     */
    private void notifyRectSelected() {
        if(listener!=null) {
            Rect bounds = new Rect(handles.get(0).getX() + handleWidth / 2,
                    handles.get(0).getY() + handleHeight / 2,
                    handles.get(4).getX() + handleWidth / 2,
                    handles.get(4).getY() + handleHeight / 2);
            Log.d(TAG, "selected: "  + bounds);
            listener.onRectSelected(bounds);
        }
    }

    /**
     * Places the handles on a rectangle spanning the middle half of the bounds.
     */
    public void initHandles() {
        // Reads bounds, so setBounds has to run first, and only its right and bottom edges are
        // used. With right 400 and bottom 800: cw4 is 100, cw_34 300, ch4 200 and ch_34 600, so
        // handle 1 sits at y 300 + 100 = 400 and handle 3 at x 150 + 50 = 200.
        int cw4 = this.bounds.right / 4;
        int cw_34 = this.bounds.right / 4 * 3;
        int ch4 = this.bounds.bottom / 4;
        int ch_34 = this.bounds.bottom / 4 * 3;
        corners[0] = new Point();
        corners[0].x = cw4;
        corners[0].y = ch4;
        corners[1] = new Point();
        corners[1].x = cw4;
        corners[1].y = ch_34 / 2 + ch4 / 2;
        corners[2] = new Point();
        corners[2].x = cw4;
        corners[2].y = this.bounds.bottom / 4 * 3;
        corners[3] = new Point();
        corners[3].x = cw_34 / 2 + cw4 / 2;
        corners[3].y = this.bounds.bottom / 4 * 3;
        corners[4] = new Point();
        corners[4].x = this.bounds.right / 4 * 3;
        corners[4].y = ch_34;
        corners[5] = new Point();
        corners[5].x = this.bounds.right / 4 * 3;
        corners[5].y = ch_34 / 2  + ch4/2;
        corners[6] = new Point();
        corners[6].x = this.bounds.right / 4 * 3;
        corners[6].y = ch4;
        corners[7] = new Point();
        corners[7].x = cw_34 / 2 + cw4/2;
        corners[7].y = ch4;

        // Clears the list and resets the id counter first, so every call leaves exactly eight
        // handles whose ids match their list positions.
        handles.clear();
        handleCounter = 0;
        for (Point p : corners)
            handles.add(new Handle(getContext(), R.drawable.ball,p));

        invalidate();
        notifyRectSelected();
    }

    //draw the dimmed overlay, the selection and the handles
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until initHandles has filled the corner points, for example right after
        // setBounds cleared them.
        if (corners[7] == null) return;

        float strokeWidth = 0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#75000000"));
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        int x = corners[0].x;
        int y = corners[0].y;
        int x2 = corners[0].x;
        int y2 = corners[0].y;
        // Takes the minimum and maximum over all eight points, so the drawn rectangle stays
        // correct even after a corner is dragged past the opposite one.
        for (int i = 1; i < corners.length; i ++) {
            if (x > corners[i].x)
                x = corners[i].x;
            if (y > corners[i].y)
                y = corners[i].y;

            if (x2 < corners[i].x)
                x2 = corners[i].x;
            if (y2 < corners[i].y)
                y2 = corners[i].y;
        }

        //draw border
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        paint.setStrokeWidth(2.0f);
        // Shifted by half a handle so the outline runs through handle centres rather than bitmap
        // top-left points.
        Rect r = new Rect(handles.get(0).getWidth()/2 + x, handles.get(0).getWidth()/2 + y, handles.get(4).getWidth()/2 + x2, handles.get(4).getWidth() /2+ y2);
        canvas.drawRect(r, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        paint.setStrokeWidth(0.0f);
        r = new Rect(x + handles.get(0).getWidth()/2, y + handles.get(0).getWidth()/2, x2 + handles.get(4).getWidth()/2, y2 + handles.get(4).getWidth() /2);
        canvas.drawRect(r, paint);

        //draw the handles
        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0.0f);
        for (int i = 0; i < handles.size(); i++) {
            Handle b = handles.get(i);
            canvas.drawBitmap(b.getBitmap(), b.getX(), b.getY(), paint);
        }

    }

    //respond to screen touches.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                notifyTouchDown();
                // A touch-down before any handles exist lays them out instead of starting a drag.
                if (corners[0] != null) {
                    activeIndex = -1;
                    // Walks the list from the end, so where handles overlap the later one wins. A
                    // handle counts as hit when the touch lies within one bitmap width of that
                    // bitmap's bottom-right corner.
                    for (int i = handles.size() - 1; i >= 0; i--) {
                        Handle b = handles.get(i);
                        //bottom-right corner of the handle
                        int cx = b.getX() + b.getWidth();
                        int cy = b.getY() + b.getHeight();
                        paint.setColor(Color.CYAN);
                        //find the distance between that point and the touch
                        float dist = (float) Math.sqrt(Math.pow((cx - x), 2) + Math.pow((cy - y), 2));
                        if (dist < b.getWidth()) {
                            activeIndex = b.getId();
                            invalidate();
                            break;
                        }
                        invalidate();
                    }
                    // A miss records the touch point so that the following moves pan the whole
                    // rectangle.
                    if (activeIndex == -1) {
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    initHandles();
                }
            }
            break;

            // Lifting the finger reports the final rectangle, whether a handle was dragged or the
            // whole rectangle panned.
            case MotionEvent.ACTION_UP:
                notifyRectSelected();
                break;

            case MotionEvent.ACTION_MOVE:

                //clamp to the bounds
                if(x<bounds.left) {
                    x = bounds.left;
                }
                if(x>bounds.right) {
                    x = bounds.right;
                }
                if(y<bounds.top) {
                    y = bounds.top;
                }
                if(y>bounds.bottom) {
                    y = bounds.bottom;
                }

                if (activeIndex > -1) {
                    Handle b = handles.get(activeIndex);
                    b.setX(x);
                    b.setY(y);
                    // A corner also drags the two corners that share its edges. For index 0, (10 -
                    // 0) % 8 = 2 takes the same x and (6 - 0) % 8 = 6 the same y; for index 4
                    // these give 6 and 2.
                    if (activeIndex % 2 == 0) {
                        //if it's a corner
                        Log.d(TAG, "Corner move");
                        int nextTarget = (((10 - activeIndex)) % 8);
                        b = handles.get(nextTarget);
                        b.setX(x);
                        nextTarget = (((6 - activeIndex)) % 8);
                        b = handles.get(nextTarget);
                        b.setY(y);
                        updateMidpoints();
                    } else {
                        //if it's a midpoint
                        Log.d(TAG, "No Corner move");
                        // Indices 1 and 5 are the left and right edges, so both neighbouring
                        // corners take the new x. Indices 3 and 7 are the bottom and top, so their
                        // neighbours take the new y, and updateMidpoints then re-centres the
                        // dragged midpoint.
                        if (activeIndex % 4 == 1) {
                            //left or right edge: move it horizontally
                            b = handles.get(((activeIndex + 7)) % 8);
                            b.setX(x);
                            b = handles.get(((activeIndex + 1)) % 8);
                            b.setX(x);
                        } else {
                            //top or bottom edge: move it vertically
                            b = handles.get(((activeIndex + 7)) % 8);
                            b.setY(y);
                            b = handles.get(((activeIndex + 1)) % 8);
                            b.setY(y);
                        }

                        updateMidpoints();
                    }

                    paint.setColor(Color.CYAN);
                    invalidate();
                } else {
                    // lastX and lastY advance even when the move is rejected below, so a blocked
                    // step is dropped rather than carried into the next move.
                    int dx = x - lastX;
                    int dy = y - lastY;

                    lastX = x;
                    lastY = y;
                    // The pan is all-or-nothing: if any one handle would leave bounds, no handle
                    // moves.
                    boolean moveOkay = true;
                    for (Handle b : handles) {
                        int hx = b.getX() + dx;
                        int hy = b.getY() + dy;
                        if (hx < bounds.left || hx > bounds.right || hy < bounds.top || hy > bounds.bottom) {
                            moveOkay = false;
                            break;
                        }
                    }

                    if (moveOkay) {
                        for (Handle b : handles) {
                            b.setX(b.getX() + dx);
                            b.setY(b.getY() + dy);
                        }
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        invalidate();
        return true;
    }

    public void setBounds(Rect croppedRect) {
        Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball);
        handleWidth = b.getWidth();
        handleHeight = b.getHeight();

        // Shifts the area up and left by half a handle so that handle centres, not bitmap top-left
        // points, stay inside the given rectangle. The ball bitmap is decoded here only to read
        // its size.
        bounds = new Rect(croppedRect.left - handleWidth/2, croppedRect.top - handleHeight/2, croppedRect.right - handleWidth/2, croppedRect.bottom - handleWidth/2);

        // Clearing the points makes onDraw skip drawing and makes the next touch-down call
        // initHandles against the new bounds.
        for (int i = 0; i < corners.length; i++) {
            corners[i] = null;
        }
    }

    public void setOnRectSelectedListener(OnRectSelectedListener listener) {
        this.listener = listener;
    }
}
